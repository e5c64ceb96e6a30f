/*
 * Stand-in for the JSR-135 MIDIControl interface, which MicroEmulator 2.0.4 does not ship and no
 * registry serves: only the two members the game calls. The emulator's players never return this
 * control from getControl, so the game's volume code takes its null branch there.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MIDIControl extends Control {
   int getChannelVolume(int channel);

   void setChannelVolume(int channel, int volume);
}

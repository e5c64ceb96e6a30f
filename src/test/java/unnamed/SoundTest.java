package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
   /** soundControl op 101: 1 while the player is STARTED. */
   private static long playing(GameDriver game, int player) {
      return game.screen.soundControl(101, player, 0L);
   }

   @Test
   public void menuMusicAndDingFollowTheSoundSetting() throws Exception {
      GameDriver game = GameDriver.start();
      game.waitForState(6, 20000);
      game.waitForScreen(0, 2000);
      game.press(GameDriver.FIRE);
      game.waitForScreen(1, 10000);
      game.press(GameDriver.UP);
      game.press(GameDriver.FIRE);
      game.afterSoundPromptToMainMenu();
      assertEquals(1, playing(game, 0));
      // options: turning sound off stops the menu music, turning it on plays it again
      game.chooseTarget(7);
      game.waitForScreen(7, 2000);
      game.press(GameDriver.DOWN);
      game.press(GameDriver.FIRE);
      assertEquals(0, playing(game, 0));
      game.press(GameDriver.FIRE);
      assertEquals(1, playing(game, 0));
      // stage map, level intro, play with the game music, then the pause menu
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 2000);
      game.chooseTarget(-1);
      game.waitForState(7, 5000);
      game.press(GameDriver.FIRE);
      game.waitForState(18, 10000);
      game.holdUntil(GameDriver.FIRE, 10);
      assertEquals(1, playing(game, 1));
      game.press(GameDriver.LEFT_SOFT);
      game.waitForScreen(53, 5000);
      // the pause menu's sound row: off silences every player, on plays the ding
      game.press(GameDriver.DOWN);
      game.press(GameDriver.DOWN);
      game.press(GameDriver.FIRE);
      for (int i = 0; i < 3; i++) {
         assertEquals(0, playing(game, i));
      }
      game.press(GameDriver.FIRE);
      assertEquals(1, playing(game, 2));
   }
}

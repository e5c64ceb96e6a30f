/*
 * Draws the whole game canvas in one synchronized paint call, picking what to draw from the state
 * returned by getCurrentState(). Splash-like states fill the screen white and centre bannerImage.
 * Several states delegate to paint2 and then add title text, a progress bar or footer lines. State
 * 7 draws a menu with a row of five level numbers, and state 10 builds the playfield from back to
 * front, then the HUD, timer and score. A hint overlay from codes is drawn last in every state,
 * and when the static hidden flag is set a plain prompt screen replaces everything.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * 文件GameScreen.java的类声明。
 */
public final class GameScreen extends GameCanvas implements Runnable, PlayerListener, GameListener {
	/**
	 * Reassigned to the Graphics of every visible paint; it is static, so all instances share the
	 * last one.
	 */
	public static Graphics graphics;
	/**
	 * While true, paint skips all state drawing and shows only the black prompt screen.
	 */
	public static boolean hidden = false;
	private boolean isActive;
	private int menuState;
	private byte[] saveData;
	private short[] spriteData;
	private long frameTimer;
	private GraphicalFont auxFont;
	private int startTime;
	private int[] scores;
	private byte[] dataBuffer;
	private MenuPanel overlayPanel;
	private int blinkPhase;
	private char[][] layout;
	/**
	 * Per-slot x and y for the 40 text cells drawn in state 10, indexed [slot][0] for x and
	 * [slot][1] for y.
	 */
	private int[][] cellGrid;
	/**
	 * Lines of text for each of the 40 cells, drawn one under another from the cell's y.
	 */
	private char[][][] itemText;
	/**
	 * A slot's text is drawn only while its countdown is zero or more; a negative value hides it.
	 */
	private int[] countdowns;
	private boolean timerAlert;
	private boolean dirty;
	private int[][] buttonPos;
	private boolean caught;
	/**
	 * Up to three hint lines drawn top-left; a null entry leaves an empty row but keeps its
	 * height.
	 */
	private char[][] codes;
	private long gameTime;
	private char[][] menuLabels;
	private int cellWidth;
	private int hudY;
	private boolean loaded;
	private StringBuffer textBuffer;
	private Vector messageQueue;
	private int ticks;
	private int tickCount;
	private int bannerX;
	private int bannerY;
	private int cursorPos;
	private int baseX;
	private int cursor;
	private int iconSize;
	private int iconSpacing;
	private int queuedEvent;
	private int scrollY;
	private boolean flipFlag;
	private int[][] arrowPos;
	private MenuPanel activeItem;
	private GraphicalFont cursorSprite;
	private boolean dangerZoneShown;
	private int scoreX;
	private int attackDelay;
	private int activeMenuId;
	private int eventSlot;
	private boolean pauseControl;
	private int levelIndex;
	private GameScreen owner;
	private int menuLeftX;
	private int rightLabelX;
	private int layoutY;
	private int bonusY;
	private int subtitleX;
	private GraphicalFont headerImage;
	private GraphicalFont altFont;
	private GraphicalFont currentFont;
	private GraphicalFont dimFont;
	private GraphicalFont bannerImage;
	public GraphicalFont font;
	public int cameraX;
	public int cameraY;
	public int highScore;
	public int bottomRowY;
	public int timerCount;
	public int fontHeight;
	public char[] inputChars;
	public char[] promptChars;
	public char[][] nameLines;
	public char[][] captionLines;
	public MenuPanel menuView;
	public Achievements gameState;
	public MenuPanel bodyMenu;
	public RowScroller hudView;
	public BallSprite[] balls;
	public EffectLayer effects;
	public char[][] footerLines;
	public int gaugeLevel;
	public int fadeLevel;
	public int coinCount;
	public int timeLimit;
	public int coinCount2;
	public MenuPanel fontMetrics;
	public Image bgImage;
	public Image bonusImage;
	public int bonusPoints;
	public CanvasLayout canvasLayout;
	public GraphicalFont labelFont;
	public MenuPanel tipView;
	public MenuPanel bonusView;
	public StatusBar keyInput;
	public BitFlags entities;
	public MenuPanel gameData;
	public char[] bannerText;
	public char[] acceptTarget;
	public GraphicalFont hintFont;
	//页面宽度
	public int screenWidth;
	//页面高度
	public int screenHeight;
	public int gameState2;
	public boolean suspended;
	public int bubbleCount;
	public int charHeight;

	/**
	 * Synchronized, so a paint never overlaps another synchronized call on this instance.
	 */
	public final synchronized void paint(Graphics g) {
		if (!hidden) {
			graphics = g;
			// Font.getFont(0, 0, 8) is the system face, plain style, small size.
			g.setFont(Font.getFont(0, 0, 8));
			int gameState = getCurrentState();
			switch (gameState) {
				case 1:
					g.setColor(0x00ffffff);
					g.fillRect(0, 0, screenWidth, screenHeight);
					if (bannerImage != null) {
						// Anchor 3 is HCENTER|VCENTER, so the banner is centred on the screen.
						bannerImage.drawAt(g, screenWidth >> 1, screenHeight >> 1, 3);
					}
					// computeOffset returns -65536 when there is nothing to show; only other
					// values get a progress bar.
					if (computeOffset() != -65536) {
						// m is screenHeight times 10 and the bar sits at 85% of the height, e.g.
						// height 320 gives m 3200 and y 272.
						int m = screenHeight * 1000 / 100;
						drawProgressBar(g, m * 85 / 1000, m);
					}
					break;

				case 2:
				case 3:
				case 4:
				case 5:
				case 13:
				case 14:
				case 15:
				case 18:
					{
						paint2(g);
						int percent = computeOffset();
						// Only state 18 takes the alternate title path.
						boolean isImage = 18 == gameState;
						// Title text is drawn when there is progress, in state 18, or while
						// pauseControl is set.
						if (percent != -65536 || isImage || this.pauseControl) {
							// Here the base is cameraX, e.g. cameraX 240 gives m 2400 and titleY
							// 204.
							int m = cameraX * 1000 / 100;
							int titleY = m * 85 / 1000;
							if (gameState == 18 || gameState == 13) {
								// States 13 and 18 push the title down by one charHeight.
								titleY += this.charHeight;
							}
							// Key 0 selects the normal title string, key 1 the one for state 18 or
							// pauseControl.
							int key = !isImage && !this.pauseControl ? 0 : 1;
							char[] title = GraphicalFont.lookupChars(key);
							char[][] lyrc = layoutText(title, (char[][]) null);
							g.setColor(0);
							// Lines start lineY(count) above titleY and step by the font line
							// height; anchor 17 is HCENTER|TOP.
							for (int i = 0, j = titleY - lineY(lyrc.length); i < lyrc.length; i++, j += GraphicalFont.getLineHeight()) {
								this.font.drawText(g, lyrc[i], 0, lyrc[i].length, screenWidth >> 1, j, 17);
							}
							// The progress bar is drawn only on the normal path, not in state 18
							// or while paused.
							if (!isImage && !this.pauseControl) {
								drawProgressBar(g, titleY, m);
							}
							g.setColor(0);
						}

						// Footer lines start 12 pixels below bottomRowY plus fontHeight and are
						// spaced by line height plus 3.
						if (13 == gameState || isImage) {
							int w = GraphicalFont.getLineHeight() + 3;
							int t = this.bottomRowY + this.fontHeight + 9 + 3;
							for (int i = 0; i < footerLines.length; i++, t += w) {
								this.font.drawText(g, footerLines[i], 0, footerLines[i].length, screenWidth >> 1, t, 17);
							}
						}
						break;
					}

				case 6:
				case 8:
				case 9:
				case 11:
				case 12:
				case 16:
					paint2(g);
					break;

				case 7:
					paintScreen(g);
					// Frame 3 of menuView is drawn with its y offset subtracted so it lands at the
					// top.
					menuView.draw(g, 3, cameraY, 0 - menuView.yOffsets[3], false);
					// The press-start text and level row appear only once bottomRowY has reached
					// hudY.
					if (bottomRowY == hudY && 0 == 0) {
						char pressStart[] = GraphicalFont.lookupChars(65701);
						int eventSlot = this.eventSlot;
						this.font.drawText(g, pressStart, 0, pressStart.length, screenWidth >> 1, eventSlot, 17);
						this.font.drawText(g, captionLines[0], 0, captionLines[0].length, screenWidth >> 1, this.queuedEvent, 17);
						// When menuState is 0, five level numbers are shown; otherwise a single
						// fixed string is shown.
						if (this.menuState == 0) {
							int curIndex = 0;
							int fitIndex = owner.fadeLevel;
							int curX = this.baseX + cursor;
							// Starts two levels before levelIndex, wrapped into 0..29; adding 30
							// keeps it non-negative, e.g. levelIndex 1 gives 29, shown as "30".
							int tempIndex = (this.levelIndex - 2 + 30) % 30;
							while (curIndex < 5) {
								GraphicalFont useFont;
								// Levels up to owner.fadeLevel use the normal font and later ones
								// use dimFont.
								if (tempIndex <= fitIndex) {
									useFont = this.font;
								} else {
									useFont = this.dimFont;
								}
								char level[] = new StringBuffer().append("").append(tempIndex + 1).toString().toCharArray();
								// Centres the digit font vertically inside one line height.
								int padding = (GraphicalFont.getLineHeight() - this.font.getHeight()) / 2;
								useFont.drawChars(g, level, 0, level.length, curX, bannerX + padding, 17);
								curIndex++;
								// Adding 31 modulo 30 steps forward by one and wraps 29 back to 0.
								tempIndex = (tempIndex + 31) % 30;
								curX += iconSize + iconSpacing;
							}
							// Frame 5 of menuView is placed at bannerY and cursorPos after
							// removing its own offsets.
							menuView.draw(g, 5, bannerY - menuView.xOffsets[5], this.cursorPos - menuView.yOffsets[5], false);
						} else {
							char level[] = GraphicalFont.lookupChars(65703);
							this.font.drawText(g, level, 0, level.length, screenWidth >> 1, bannerX, 17);
						}
					}
					drawTitleAndCaption(g, this.bannerText, this.acceptTarget);
					break;

				case 10:
					switch (this.gameState2) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							{
								int screenX = this.getLeftEdge();
								int screenY = this.getCursorX();
								int item = this.gameState2;

								g.setColor(0);
								g.fillRect(0, 0, screenWidth, screenHeight);

								int startFrame = this.activeItem.scrollPos;
								// Clips drawing to the bodyMenu column; the full clip is set again
								// near the end of the try block.
								g.setClip(this.bodyMenu.clipX, 0, this.bodyMenu.clipWidth, screenHeight);

								// Painter's order: base frame, balls, bonus overlay, layer 1,
								// frame+1, layer 2, frame+2, so later items cover earlier ones.
								this.activeItem.draw(g, startFrame, screenX, screenY, false);

								try {
									for (int i = 0; i < this.balls.length; i++) {
										this.balls[i].draw(g);
									}

									if (this.gameData.session.hasBonus()) {
										this.bonusView.drawOverlay(g);
									}

									this.entities.drawEntity(g, 1);
									this.effects.drawEffects(g, 1);
									this.activeItem.draw(g, startFrame + 1, screenX, screenY, false);
									this.entities.drawEntity(g, 2);
									this.effects.drawEffects(g, 2);
									this.activeItem.draw(g, startFrame + 2, screenX, screenY, false);

									// Cursor markers appear only in sub-states 2 and 7 while the
									// danger zone is not shown.
									if ((item == 2 || item == 7) && !dangerZoneShown) {
										if (this.entities.isVisible(1)) {
											// Anchor 20 is TOP|LEFT, so half the image size is
											// subtracted to centre the marker on its point.
											this.cursorSprite.drawAt(g, this.activeItem.screenX(screenX, this.activeItem.scrollPos - this.entities.getOffset(), false) - (this.cursorSprite.getImageWidth() >> 1),
													this.activeItem.screenY(screenY, this.activeItem.scrollPos - this.entities.getOffset()) - (this.cursorSprite.getImageHeight() >> 1), 20);
										}
										if (this.entities.isVisible(2)) {
											this.cursorSprite.drawAt(g, this.activeItem.screenX(screenX, this.activeItem.scrollPos - 1, false) - (this.cursorSprite.getImageWidth() >> 1),
													this.activeItem.screenY(screenY, this.activeItem.scrollPos - 1) - (this.cursorSprite.getImageHeight() >> 1), 20);
										}
									}

									this.tipView.drawPanel(g);
									this.labelFont.draw(g);
									this.gameState.drawAchievements(g);
									this.hudView.draw(g);
									this.keyInput.drawStatus(g);

									if (this.isPhaseActive()) {
										this.canvasLayout.drawLayout(g);
									}

									// Arrow frames 16 to 19 are drawn at arrowPos for each
									// direction that was held.
									if (this.isArrowMode() && this.hasPendingAction()) {
										for (int i = 0; i < 4; i++) {
											if (this.wasHeld(i)) {
												this.fontMetrics.draw(g, 16 + i, arrowPos[i][0], arrowPos[i][1], false);
											}
										}
									}
									// In sub-state 2, button 0 uses frame 11 and buttons 1 to 7
									// use frames 20 to 26.
									if (this.gameState2 == 2 && this.hasPressedKeys() && !this.flipFlag) {
										if (this.isPressed(0)) {
											this.fontMetrics.draw(g, 11, buttonPos[0][0], buttonPos[0][1], false);
										}
										int leftEdge = this.getLeftEdge();
										for (int i = 1; i < 8; i++) {
											if (this.isPressed(i)) {
												// 第6个及以后的按钮随画面左边缘平移
												this.fontMetrics.draw(g, 19 + i, buttonPos[i][0] + (6 > i ? 0 : leftEdge), buttonPos[i][1], false);
											}
										}
									}

									int leftEdge = this.getLeftEdge();
									GraphicalFont textFont = this.currentFont;
									int lineStep = textFont.getHeight() + 2;
									// Walks all 40 text slots; lines containing "X" are drawn in
									// 0xFFFF00 and the rest in the plain font.
									for (int i = 0; i < 40; i++) {
										if (this.countdowns[i] >= 0) {
											int y = this.cellGrid[i][1];
											for (int j = 0; j < this.itemText[i].length; j++) {
												// 含有"X"的行用高亮颜色绘制
												if (new String(this.itemText[i][j]).indexOf("X") != -1) {
													textFont.drawCharsColored(g, this.itemText[i][j], 0, this.itemText[i][j].length, this.cellGrid[i][0] + leftEdge, y, 3, 16776960);
												} else {
													textFont.drawChars(g, this.itemText[i][j], 0, this.itemText[i][j].length, this.cellGrid[i][0] + leftEdge, y, 3);
												}
												y += lineStep;
											}
										}
									}

									// Layout lines are drawn in 0xFFFF00 starting at layoutY,
									// offset right by the bodyMenu extent.
									if (this.gameState2 == 2 && this.layout != null) {
										int layoutLeft = this.getLeftEdge();
										GraphicalFont layoutFont = this.currentFont;
										int height = layoutFont.getHeight() + 2;
										for (int i = 0, y = this.layoutY; i < this.layout.length; i++, y += height) {
											layoutFont.drawCharsColored(g, this.layout[i], 0, this.layout[i].length, this.bodyMenu.getExtent() + layoutLeft, y, 3, 16776960);
										}
									}

									int ly = this.bodyMenu.clipX;
									g.drawImage(this.bgImage, ly, 0, 0);

									// The counter is formatted with ',' and '.' separators and
									// drawn centred at scoreX.
									String s = formatNumber(this.getCounter(false), GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.');
									this.headerImage.drawChars(g, s.toCharArray(), 0, s.length(), scoreX, subtitleX, 17);

									// With the timer on, the remaining time replaces the coin
									// count.
									if (this.gameData.session.isTimerOn()) {
										long elapsedTime = MenuPanel.getElapsed(3);
										GraphicalFont timeFont;
										if (this.timerAlert) {
											timeFont = this.altFont;
										} else {
											timeFont = this.headerImage;
										}
										// 剩余时间：分和秒
										long minus;
										// Adds 1000 ms so a partial second still counts, e.g.
										// limit 60000 and elapsed 500 give 60500, shown as 1 min 0
										// sec; past the limit it stays at 0.
										if (elapsedTime <= this.timeLimit) {
											minus = this.timeLimit - elapsedTime + 1000;
										} else {
											minus = 0L;
										}
										int min = (int) (minus / 60000L);
										int sec = (int) (minus % 60000L / 1000);
										char time[][] = new char[2][];
										int len;
										// len is the number of leading label characters measured,
										// so the minutes part ends exactly at menuLeftX.
										if (min <= 0) {
											len = 2;
											time[0] = new StringBuffer().append("").append(min).toString().toCharArray();
										} else {
											time[0] = toNumberChars(min);
											len = 3;
										}
										time[1] = toNumberChars(sec);
										// The labels are rebuilt on every frame from the current
										// minutes and seconds.
										this.menuLabels = (char[][]) null;
										this.menuLabels = wrapText(timeFont, GraphicalFont.lookupChars(131242), getPanelHeight(), time);
										// Right-aligns the first len characters at menuLeftX;
										// anchor 20 then draws from that top-left point.
										int timeX = this.menuLeftX - timeFont.stringWidth(this.menuLabels[0], 0, len);
										timeFont.drawChars(g, this.menuLabels[0], 0, this.menuLabels[0].length, timeX, subtitleX, 20);
										if (this.timerAlert) {
											this.fontMetrics.draw(g, 20, buttonPos[1][0], buttonPos[1][1], false);
										}
									} else {
										// Without the timer, coinCount is drawn centred at
										// rightLabelX.
										String coinStr = formatNumber(this.coinCount, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.');
										this.headerImage.drawChars(g, coinStr.toCharArray(), 0, coinStr.length(), this.rightLabelX, this.subtitleX, 17);
									}

									// bonusImage is shown only while attackDelay is positive.
									if (this.attackDelay > 0) {
										ly = this.bodyMenu.clipX;
										g.drawImage(this.bonusImage, ly, this.bonusY, 0);
									}

									// Draws coinCount2 plus getValue(0) in a 0x800080 box with 4
									// pixels of padding on each side.
									if (dirty) {
										GraphicalFont coinFont = this.headerImage;
										char str[] = new StringBuffer().append("").append(this.coinCount2 + getValue(0)).toString().toCharArray();
										int w = coinFont.stringWidth(str, 0, str.length) + 8;
										g.setColor(0x800080);
										int y = this.activeMenuId + 4;
										g.fillRect(4, y, w, coinFont.getHeight() + 8);
										coinFont.drawChars(g, str, 0, str.length, 8, y + 4, 20);
									}

									// Restores the full-screen clip for the caption and hint
									// drawing that follow.
									g.setClip(0, 0, screenWidth, screenHeight);
								} catch (Exception e) {
									// 绘制出错时忽略
								}
								//绘制文字
								drawTitleAndCaption(g, this.bannerText, this.acceptTarget);
								break;
							}
						default:
							break;
					}
					break;

				case 17:
					if (isSceneReady() && !suspended) {
						paint2(g);
					}
					break;

				case 19:
					if (bannerImage != null) {
						g.setColor(0x00ffffff);
						g.fillRect(0, 0, screenWidth, screenHeight);
						bannerImage.drawAt(g, screenWidth >> 1, screenHeight >> 1, 3);
					}
					break;

				case 20:
					if (bannerImage != null) {
						g.setColor(0x00ffffff);
						g.fillRect(0, 0, screenWidth, screenHeight);
						bannerImage.drawAt(g, screenWidth >> 1, screenHeight >> 1, 3);
					}
					break;

				default:
					break;
			}

			// The hint overlay appears when codes[0] or codes[2] is set; codes[1] alone does not
			// trigger it.
			if ((codes[0] != null || codes[2] != null) && hintFont != null) {
				g.setClip(0, 0, screenWidth, screenHeight);
				int drawY = 0;
				int h = hintFont.getHeight() + 1;
				for (int i = 0; i < 3; i++) {
					char code[] = codes[i];
					if (code != null) {
						int w = hintFont.stringWidth(code, 0, code.length);
						g.setColor(0xff00ff);
						// Each hint line gets a magenta box exactly as wide as its text, with
						// black text on top.
						g.fillRect(0, drawY, w, h);
						g.setColor(0);
						hintFont.drawChars(g, code, 0, code.length, 0, drawY, 20);
					}
					drawY += h;
				}
			}
		}
		//隐藏时,直接将文字显示
		else {
			// The hidden screen uses the small system font and puts the caller's font back at the
			// end.
			Font oldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			Font pressFont = g.getFont();

			g.setFont(oldFont);

			String txt[] = { "按5键继续", "", "", "", "" };
			g.setColor(0x00000000);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(0x00ffffff);
			// Start y is the height divided by five line heights, plus two lines, e.g. height 320
			// and font height 15 give 4 + 30 = 34.
			int txtY = (this.getHeight() / (g.getFont().getHeight() * (txt.length))) + g.getFont().getHeight() * 2;

			for (int i = 0; i < txt.length; i++) {
				g.drawString(txt[i], this.getWidth() >> 1, txtY, Graphics.HCENTER | Graphics.TOP);
				// Lines are spaced by the default font height plus 5, centred with HCENTER|TOP.
				txtY += 5 + Font.getDefaultFont().getHeight();
			}
			g.setFont(pressFont);
		}
	}
}

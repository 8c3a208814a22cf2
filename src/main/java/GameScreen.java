/*
 * Drives the non-gameplay screens (logo screens, an animated panel, a data-driven menu, text
 * pages, a mission briefing, high-score tables, name entry, a mission map and an end-of-mission
 * summary) by switching on the inherited state. update prepares the screen for the current state,
 * tick runs its per-frame logic and reads keyCode, and paint draws it. A screen asks for a change
 * by setting pendingState rather than switching itself. A line network that is rebuilt at random
 * every frame serves as a shared animated backdrop: resetGame restores it and advanceFrame steps
 * it, through segments, fadeLevel, progress and goal. Settings, score tables, names, unlock counts
 * and per-mission player state all live at fixed offsets in the shared saveData byte array, which
 * saveRecord writes back.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Relies on Game for state, pendingState, keyCode, stateTicks, saveData, screen metrics, font,
 * image loading and drawFrame; implements CommandListener so that the name-entry Form reports its
 * command here.
 */
public final class GameScreen extends Game implements CommandListener {

// Misc.
	private int[][][] segments;
	/**
	 * fadeLevel is the backdrop fill brightness for the current frame only. spawnChance is the bar
	 * that a randomInt(100) draw must fall below to add another network. progress counts flashes
	 * toward goal. bgColor is the line colour.
	 */
	private int fadeLevel,
			spawnChance,
			bgColor,
			progress,
			goal;

// Menu data.
	private int[][][] menuData;
	/**
	 * Static, so the menu position and selection carry over between visits to the menu; loadMenu
	 * does not reset them.
	 */
	private static int
			currentMenu = 0,
			selectedItem = 0;
	/**
	 * The stateTicks value when the menu selection last changed, which restarts the typing effect;
	 * on the summary screen it marks when the current item's animation began.
	 */
	private int savedTime;

// Text page data.
	private String[] lines;
	/**
	 * Heading of a text page, or the title of a high-score table.
	 */
	private String title;
	/**
	 * Index of the first wrapped line shown; the mission screen moves it by a whole page at a
	 * time.
	 */
	private int scrollOffset;

// Mission briefing labels.
	private static String missionHeader, missionFooter, missionNumberPrefix;

// Character name.
	public static String playerName;
	/**
	 * Kept so that commandAction can read what was typed.
	 */
	private TextField nameField;

// Level select screen.
	private int menuWidth = 80;
	/**
	 * Pixel size of one map cell: 30 shows the map, menuWidth shows the zoomed info box, and
	 * values in between are frames of the zoom animation.
	 */
	private int zoom;
	/**
	 * Camera offset, in map pixels, from the root cell at the screen centre.
	 */
	private int panX, panY;
	/**
	 * Selected mission; public and static so that recordScore and the game-over screen can read
	 * it.
	 */
	public static int missionIndex;
	/**
	 * Highest selectable mission index: the unlock count, capped at 11.
	 */
	private int maxMission;
	/**
	 * Whether zoom is animating toward menuWidth (true) or back to the map cell size (false).
	 */
	private boolean zoomedIn = false;

// Game over screen.
	private int textIndex, score;


  // •••••••••••••••••••••••••••••••••••••   Public methods   •••••••••••••••••••••••••••••••••••••
	public final void update() {
		// Stops any running vibration before the next screen is prepared.
		stopVibrate();
		// Only states 0 and 1 fall through to setTimer; every other listed state returns after its
		// own loader, and unlisted states do nothing.
		switch(state) {
		case 0:		setSoftKeys(rightCommand, menuCommand); break;
		case 1:		break;
		case 2:		startMenu(); return;

		case 4:
		case 5:
		case 6:		loadText(); return;

		case 7:
		case 8:		loadHighScores(); return;
		case 11:	loadLevelSelect(); return;
		case 12:	startGameOver(); return;
		case 14:	loadMission(); return;

		case 15:
		case 16:	showNameEntry(); return;
		case 100:	loadMenu(); return;
		default:	return;
		}
		// Reached only for states 0 and 1, after state 0 has set its soft keys.
		setTimer();
	}
	/**
	 * States 15 and 16 have no case here; while their Form is shown, input arrives through
	 * commandAction instead.
	 */
	public final void tick() {
		switch(state) {
		case 0:
		case 1:		checkMenuInput(); break;
		case 2:		updateAnimation(); break;

		case 4:
		case 5:
		case 6:		updateTextPage(); break;

		case 7:
		case 8:		updateHighScores(); break;
		case 11:	updateLevelSelect(); break;
		case 12:	updateGameOver(); break;
		case 14:	updateMissionScreen(); break;
		case 100:	handleKeys(); break;
		}
	}
	/**
	 * Draws nothing for states without a case, such as 15 and 16 while the Form covers the canvas.
	 */
	public final void paint(Graphics g) {
		switch(state) {
		case 0:
		case 1:		drawLogo(g); break;
		case 2:		drawMenuPanel(g); break;

		case 4:
		case 5:
		case 6:		drawTextPage(g); break;

		case 7:
		case 8:		drawHighScores(g); break;
		case 11:	drawLevelSelect(g); break;
		case 12:	drawGameOver(g); break;
		case 14:	drawMissionScreen(g); break;
		case 100:	drawList(g); break;
		}
	}

  // ••••••••••••••••••••••••••••••••••••••   Background   ••••••••••••••••••••••••••••••••••••••
	private final void resetGame() {	// called at start of some screens to refresh background
		// Restores the backdrop defaults: no networks, spawnChance 15, a goal of 10 flashes and
		// the 0x8CA9B4 line colour. Callers that want a still backdrop then override bgColor and
		// set goal to 0.
		fadeLevel = 0;
		segments = null;
		spawnChance = 15;
		progress = 0;
		goal = 10;
		bgColor = 0x8CA9B4;
		// Only the state-0 screen swaps its soft keys here.
		if (state == 0) setSoftKeys(rightCommand, helpCommand);
	}
	private final void advanceFrame() {	// rebuilds the background network, called each frame
		// Networks are rebuilt from scratch every frame, so the backdrop flickers rather than
		// building up.
		segments = null;
		int i = 0;
		// Each extra network needs a randomInt(100) draw below spawnChance. Every success raises
		// spawnChance by 5 until it reaches 98 or more, so a frame that starts spawning tends to
		// keep going, up to 8 networks.
		for (; (i < 8) && (randomInt(100) < spawnChance); i++) {
			if (spawnChance < 98) spawnChance += 5;
			generateNetwork();
		}
		// The flash is cleared on every frame, so a flash lasts a single frame.
		fadeLevel = 0;
		// A flash needs a frame with at least 7 networks and a draw below 20 + 90*progress/goal,
		// so flashes get likelier as progress rises; with goal 10 and progress 5 the bar is 65.
		// goal is above 0 here because progress < goal has already been checked.
		if ((progress < goal) && (i > 6))
			if (randomInt(100) < 20 +
					(90 * progress / goal))	{
				progress++;
				// Below two thirds of the goal the flash is dim (80); after that it ramps up. For
				// example, goal 10 and progress 8 give 100 + 360*2/10 = 172, and the value is
				// capped at 255.
				if (progress < goal * 2 / 3) fadeLevel = 80;
				else fadeLevel = Math.min(255, 100 +
						(360 * (progress - (goal * 2 / 3)) / goal));
			}
		if ((state == 0) && (keyCode == -20))
			pendingState = STATE_EXIT;
		if ((state == 0) && (((progress == goal) && (fadeLevel == 0)) || (keyCode == 8)))
			pendingState = 0;
	}
	private final void drawBackground(Graphics g) {
		// The fill is grey up to level 29 and tinted blue from 30 on; for example, fadeLevel 80
		// gives (50, 50, 80).
		if (fadeLevel < 30) g.setColor(fadeLevel, fadeLevel, fadeLevel);
		else g.setColor(fadeLevel - 30, fadeLevel - 30, fadeLevel);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(Math.max(((bgColor & 0xFF0000) / 0x10000), fadeLevel - 30),
			Math.max(((bgColor & 0xFF00) / 0x100), fadeLevel - 30),
			Math.max((bgColor & 0xFF), fadeLevel));
  // bg
		g.setColor(bgColor);
		// segments holds one network per entry, each an array of vertices {x, y, parentIndex};
		// every vertex is joined to the vertex its third value names, and null entries are
		// skipped.
		if (segments != null)
			for (int i = segments.length - 1; i >= 0; i--)
				if (segments[i] != null)
					for (int j = segments[i].length - 1; j >= 0; j--)
						g.drawLine(segments[i][j][0], segments[i][j][1],
								segments[i][segments[i][j][2]][0],
								segments[i][segments[i][j][2]][1]);
	}
	private final void generateNetwork() {
		// Builds one 15-vertex network that radiates from near the screen centre and stores it in
		// the first free slot of segments.
		int[] offs = new int[] {0, 0};
		// Redraws the base step until its Manhattan length is at least 8, so the network has a
		// clear direction; for example, (5, -4) is accepted and (3, 2) is drawn again.
		for (int i = 0; Math.abs(offs[0]) + Math.abs(offs[1]) < 8; i++) {
			offs[0] = randomInt(16) - 8;
			offs[1] = randomInt(16) - 8;
		}

		int[][] v = new int[15][];
		// Root vertex, jittered around the screen centre; its parent index 0 is itself, so its
		// line has zero length, and vertex 1 also links back to it.
		int[] offs0 = new int[] {screenWidth / 2 + randomInt(6) - 3,
						screenHeight / 2 + randomInt(6) - 3,
						0};
		int[] offs1 = new int[] {offs0[0] + offs[0],
						offs0[1] + offs[1],
						0};
		v[0] = offs0;
		v[1] = offs1;
		// Vertices are visited as parents in creation order. Each usually gets one child,
		// sometimes two, and sometimes none, but none is allowed only while a later vertex already
		// exists, so i stays below j and v[i] is never null.
		for (int i = 1, j = 2, remaining; j < v.length; i++) {
			remaining = 1;
			if ((j < v.length - 1) && (randomInt(100) < 20)) remaining = 2;
			if (((i + 1) < j) && (randomInt(100) < 10)) remaining = 0;
			for(; (remaining > 0) && (j < v.length); remaining--, j++) {
				v[j] = new int[3];
				v[j][2] = i;
				// A child sits one base step beyond its parent, plus jitter, so branches keep
				// extending in the first direction.
				v[j][0] = v[i][0] + v[1][0] - v[0][0] + randomInt(18) - 9;
				v[j][1] = v[i][1] + v[1][1] - v[0][1] + randomInt(18) - 9;
			}
		}
		// done generating vertices
		int index = 0;
		// Finds the first null slot. Because advanceFrame clears segments on every frame, this
		// lands at the end and the array grows by one per network.
		for (; (segments != null) && (index < segments.length) && (segments[index] != null); index++);
		if (segments == null) segments = new int[1][][];
		else if (index >= segments.length) {
			int[][][] oldSegs = segments;
			segments = new int[oldSegs.length + 1][][];
			for (int i = oldSegs.length - 1; i >= 0; i--)
				segments[i] = oldSegs[i];
		}
		segments[index] = v;
	}


  // ••••••••••••••••••••••••••••••••••••   Splash screen   •••••••••••••••••••••••••••••••••••••
	private final void setTimer() {
		// Asks getImage, as soon as the state is entered, for the same image that drawLogo will
		// show: 5 in state 0, 15 otherwise.
		int img;
		if (state == 0) img = 5;
		else img = 15;
		getImage(img);
	}
	/**
	 * Centres that image on a white screen.
	 */
	private final void drawLogo(Graphics g) {
		int img;
		if (state == 0) img = 5;
		else img = 15;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(getImage(img), screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
	}
	/**
	 * Ends a logo screen after 20 ticks or on keyCode 8. State 0 moves to state 1 only when
	 * getImage(15) returns an image; otherwise both screens lead to the panel, state 2.
	 */
	private final void checkMenuInput() {
		if ((stateTicks > 20) || (keyCode == 8)) {
			if ((state != 1) && (getImage(15) != null)) pendingState = 1;
			else pendingState = 2;
		}
		if (keyCode == -20) pendingState = STATE_EXIT;
	}


  // •••••••••••••••••••••••••••••••••••••••••   Menu panel   ••••••••••••••••••••••••••••••••••••
	private final void startMenu() {
		// Resets the backdrop, requests the four images that drawMenuPanel uses, and starts MIDI
		// 0.
		resetGame();
		getImage(7);
		getImage(9);
		getImage(8);
		getImage(6);
		playMidi(0);
	}
	private final void drawMenuPanel(Graphics g) {
		int spacing, menuY;
		drawBackground(g);
		Image bar = getImage(7),
				logo = getImage(9),
				sweep = getImage(8);
		// spacing splits the height left over after the three images into five gaps. When nothing
		// is left, spacing becomes 1 and the bar is centred; otherwise the bar sits 2*spacing
		// above the bottom band. For example, height 208 with images 50, 40 and 20 high gives
		// spacing 19 and menuY 80.
		if ((spacing = (screenHeight -
				bar.getHeight() - logo.getHeight() - sweep.getHeight()) / 5) < 1) {
			spacing = 1;
			menuY = ((screenHeight - logo.getHeight() + sweep.getHeight()) / 2) - (bar.getHeight() / 2);
		} else menuY = screenHeight - bar.getHeight() - logo.getHeight() - 2 * spacing;
		// The panel appears only once progress reaches goal, and not on a flash frame.
		if ((progress >= goal) && (fadeLevel == 0)) {
			drawFrame(g, bar, screenWidth / 2, menuY, Graphics.TOP | Graphics.RIGHT, 0, 0, bar.getWidth(), bar.getHeight(), 0);
			drawFrame(g, bar, screenWidth / 2, menuY, Graphics.TOP | Graphics.LEFT, 0, 0, bar.getWidth(), bar.getHeight(), 1);
			Image arrows = getImage(6);
			int iframe = 0;
			// Arrow frame: during the first 12 ticks it steps from 0 to 5 (0 draws nothing), then
			// swings between 2 and 5; for example, stateTicks 16 gives |8 % 7 - 3| + 2 = 4. Each
			// frame is one fifth of the arrows strip.
			if ((stateTicks < 0) || (stateTicks >= 12))
				iframe = Math.abs(
					(Math.abs(stateTicks) / 2) % 7 - 3) + 2;
			else iframe = stateTicks / 2;
			if (iframe > 0) {
				drawFrame(g, arrows,
						(screenWidth / 2) - 16, menuY + 42, Graphics.TOP | Graphics.LEFT,
						arrows.getWidth() * (iframe - 1) / 5, 0, arrows.getWidth() / 5, arrows.getHeight(), 0);
				drawFrame(g, arrows,
						(screenWidth / 2) + 16, menuY + 42, Graphics.TOP | Graphics.RIGHT,
						arrows.getWidth() * (iframe - 1) / 5, 0, arrows.getWidth() / 5, arrows.getHeight(), 1);
			}
			g.setColor(0x000000);
			// Black bands behind the sweep image at the top and the logo at the bottom.
			g.fillRect(0, 0,
					screenWidth,
					(2 * spacing) + sweep.getHeight());
			g.drawImage(sweep,
					screenWidth / 2,
					spacing, Graphics.TOP | Graphics.HCENTER);
			int sweepPos;
			// Java's % keeps the sign, so sweepPos is negative before tick 24. After that it moves
			// 9 pixels per tick across the sweep image and repeats every 90 ticks; for example,
			// tick 34 gives 90. While it is inside the image width, a grey track and a white cross
			// marker are drawn.
			if (((sweepPos = ((stateTicks - 24) % 90) * 9) >= 0) && (sweepPos < sweep.getWidth())) {
				sweepPos += (screenWidth - sweep.getWidth()) / 2;
				int sweepY = spacing + sweep.getHeight() -1;
				g.setColor(0x888888);
				g.fillRect((screenWidth - sweep.getWidth()) / 2, sweepY - 1,
						sweep.getWidth() - 2, 2);
				g.setColor(0xFFFFFF);
				g.fillRect(sweepPos - 4, sweepY, 9, 1);
				g.fillRect(sweepPos, sweepY - 4, 1, 9);
				g.fillRect(sweepPos - 1, sweepY - 1, 3, 3);
			}
			g.setColor(0x000000);
			g.fillRect(0, screenHeight - ((2 * spacing) + logo.getHeight()),
					screenWidth,
					(2 * spacing) + logo.getHeight());
			g.drawImage(logo,
					screenWidth / 2, screenHeight - spacing, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	private final void updateAnimation() {
		boolean wasDone = (progress >= goal);
		advanceFrame();
		// Restarting stateTicks when the animation first completes makes the panel's arrow and
		// sweep sequences start from their beginning.
		if ((progress >= goal) && !wasDone) stateTicks = 0;
		if (keyCode == -20) pendingState = STATE_EXIT;
		// keyCode 8 opens the menu (state 100).
		if (keyCode == 8) pendingState = 100;
	}


  // •••••••••••••••••••••••••••••••••••••••••••   Menu   ••••••••••••••••••••••••••••••••••••••••
	private final void loadMenu() {
		// Uses the same backdrop as the other menu-style screens, with a purple line colour and
		// goal 0, so no flashes occur.
		resetGame();
		bgColor = 0x7744AA;
		goal = 0;
		loadLabels("menu.txt");
		try {
			DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(readResource("menu.bin")));
			menuData = null;
			// The first byte is the number of root items, stored negated.
			readMenu(dis, -(dis.readByte()));	// how many to read
		} catch (Exception e) {}
		savedTime = 0;
		getImage(7);
		getImage(6);
		setSoftKeys(leftCommand, okCommand);
	}
	private final void readMenu(DataInputStream dis, int length) throws Exception {
		// menuData gets one chunk per menu, each item being {labelIndex, action}. This chunk is
		// appended before its items are read, so nested chunks get later indexes and the root is
		// chunk 0.
		int[][] menu = new int[length][];
  // add chunk to running data
		if (menuData == null) menuData = new int[1][][];
		else {
			int[][][] oldData = menuData;
			menuData = new int[oldData.length + 1][][];
			for (int i = oldData.length - 1; i >= 0; i--)
				menuData[i] = oldData[i];
		}
		menuData[menuData.length - 1] = menu;
  // read chunk
		byte b;
		for (int j = 0; j < length; j++) {
			menu[j] = new int[2];
			// Each item is a label byte followed by an action byte. A negative action byte opens a
			// child chunk whose items follow at once, depth first: -1 to -20 gives a submenu of -b
			// items, and below -20 gives an option list of -b-20 items (for example, -23 lists 3
			// options).
			menu[j][0] = dis.readByte();
			if ((b = dis.readByte()) < 0) {
				if (b < -20) {
					// The child will be appended at index menuData.length, so the stored action
					// encodes that index: -20-index for an option list here, -index for a submenu
					// below.
					menu[j][1] = -20 - menuData.length;
					readMenu(dis, -b - 20); // go deeper
				} else {
					menu[j][1] = -menuData.length;
					readMenu(dis, -b);
				}
			} else menu[j][1] = b;
		}
	}
	private final void drawList(Graphics g) {
		drawBackground(g);
		Image bar = getImage(7);
		int spacing, menuY;
		// The bar sits at the bottom right with a single arrow, using the same frame cycle as the
		// panel.
		menuY = screenHeight - bar.getHeight();
		drawFrame(g, bar, screenWidth, menuY, Graphics.TOP | Graphics.RIGHT, 0, 0, bar.getWidth(), bar.getHeight(), 0);
		Image arrows = getImage(6);
		int iframe = 0;
		if ((stateTicks < 0) || (stateTicks >= 12))
			iframe = Math.abs(
				(Math.abs(stateTicks) / 2) % 7 - 3) + 2;
		else iframe = stateTicks / 2;
		if (iframe > 0)
			drawFrame(g, arrows,
					(screenWidth) - 16, menuY + 42, Graphics.TOP | Graphics.LEFT,
					arrows.getWidth() * (iframe - 1) / 5, 0, arrows.getWidth() / 5, arrows.getHeight(), 0);
		// Option rows that have their own heading label take two text lines; they are counted here
		// so that the spacing allows for them.
		int extras = 0;
		for (int i = menuData[currentMenu].length - 1; i >= 0; i--)
			if ((menuData[currentMenu][i][1] < -20) && (menuData[currentMenu][i][0] >= 0)) extras++;
		// For example, height 208, five rows with one extra line, and fontHeight 16 give (208 -
		// 96) / 6 = 18.
		spacing =
				(screenHeight - ((menuData[currentMenu].length + extras) * fontHeight)) /
				(menuData[currentMenu].length + 1);
		for (int i = 0, y = spacing; i < menuData[currentMenu].length; i++, y += spacing + fontHeight) {
			if (menuData[currentMenu][i][1] < -20) {
				if (i == selectedItem)	g.setColor(0x21F300);
				else					g.setColor(0x94AEB5);
				if (menuData[currentMenu][i][0] >= 0) {
					g.drawString(getLabel(menuData[currentMenu][i][0]),
							screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
					y += fontHeight;
				}
				// The option list's chosen index is read from saveData at the list's chunk index,
				// and that option's label is shown under the heading.
				int newMenu = -20 - menuData[currentMenu][i][1], newOpt = saveData[newMenu];
				String l = getLabel(menuData[newMenu][newOpt][0]);
				if (i == selectedItem) {
					int j;
					// Draws filled triangles on both sides of the chosen option by stacking
					// columns that shrink by two pixels per step outward.
					int startX = screenWidth / 2 - font.stringWidth(l) / 2 - 2;
					for (j = (fontHeight - 1) / 2; j >= 0; j--)
						g.fillRect(startX - j, y + j, 1, fontHeight - (2 * j));
					startX = screenWidth / 2 + font.stringWidth(l) / 2 + 2;
					for (j = (fontHeight - 1) / 2; j >= 0; j--)
						g.fillRect(startX + j, y + j, 1, fontHeight - (2 * j));
				}
				g.drawString(l, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			} else {
				if (i != selectedItem) {
					g.setColor(0x94AEB5);
					g.drawString(getLabel(menuData[currentMenu][i][0]),
							2, y, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.setColor(0x21F300);
					// For l.length() ticks after savedTime, only the first stateTicks - savedTime
					// characters are drawn, with an underline cursor; after that the full text
					// shows, with a block cursor on even ticks.
					String l = getLabel(menuData[currentMenu][i][0]);
					// typing effect, one character per tick
					if ((savedTime <= stateTicks) && (savedTime + l.length() > stateTicks)) {
						l = l.substring(0, stateTicks - savedTime);
						g.drawString(l, 2, y, Graphics.TOP | Graphics.LEFT);
						g.fillRect(2 + font.stringWidth(l) + 1,
								y + font.getBaselinePosition() - 1,
								font.charWidth('o'), 1);
					} else {
						g.drawString(l, 2, y, Graphics.TOP | Graphics.LEFT);
						// blinking cursor
						if ((stateTicks % 2) == 0)
							g.fillRect(2 + font.stringWidth(l) + 1,
									y,
									font.charWidth('o'), font.getBaselinePosition());
					}
				}
			}
		}
	}
	private final void handleKeys() {	// also sets the actual state transition
		// The backdrop runs here too, and spawnChance is reset to 10 after every frame so that the
		// menu backdrop stays sparse.
		advanceFrame();
		spawnChance = 10;
		// key codes: 1 up, 6 down, 2 left, 5 right, 8 fire, -20 back
		if (keyCode == 1) {
			// Adding the length before subtracting keeps the modulo non-negative, so moving up
			// from the first item wraps to the last.
			selectedItem = (selectedItem + menuData[currentMenu].length - 1) % menuData[currentMenu].length;
			savedTime = stateTicks;
		}
		if (keyCode == 6) {
			selectedItem = (selectedItem + menuData[currentMenu].length + 1) % menuData[currentMenu].length;
			savedTime = stateTicks;
		}
		// Fire on an option row becomes keyCode 5, so the same tick cycles that option forward.
		if (keyCode == 8)
			if (menuData[currentMenu][selectedItem][1] < -20)
				keyCode = 5;
			else if (menuData[currentMenu][selectedItem][1] < 0) {
				// Enters the submenu whose chunk index is the negated action.
				currentMenu = -menuData[currentMenu][selectedItem][1];
				selectedItem = 0;
				savedTime = stateTicks;
			} else {
				int j = menuData[currentMenu][selectedItem][1];
				// An action of 0 does nothing, 101 returns to the root menu, and any other value
				// becomes the next state.
				if (j != 0)
					switch (j) {
					case 101: currentMenu = 0;
						selectedItem = 0;
						savedTime = stateTicks;
						break;
					default:			pendingState = j;
					}
			}
		if ((keyCode == 5) || (keyCode == 2))
			if (menuData[currentMenu][selectedItem][1] < -20) {
				int j = -1;
				if (keyCode == 5) j = 1;
				// Adding the list length keeps the sum positive, so stepping back from option 0
				// wraps to the last option; the choice is saved at once.
				int newMenu = -menuData[currentMenu][selectedItem][1] - 20,
						newOpt = saveData[newMenu] + j + menuData[newMenu].length;
				saveData[newMenu] = (byte) (newOpt % menuData[newMenu].length);
				saveRecord();
				// For option list 6, option 0 starts MIDI 0 and any other option stops the music.
				if (newMenu == 6)
					if (saveData[newMenu] == 0) playMidi(0);
					else stopMusic();
				// Changing option list 2 re-reads missionIndex from the unlock byte at 236 +
				// saveData[2], capped at 11.
				if (newMenu == 2) missionIndex = Math.min(11, saveData[236 + saveData[2]]);
			}
		if (keyCode == -20)
			if (currentMenu > 0) {
				int j = 0, k = 0;
				// Searches every chunk for the item whose action points at the current submenu, so
				// going back restores the selection on that parent item; such an item must exist.
				while (menuData[j][k][1] != -currentMenu) {
					k++;
					if (k >= menuData[j].length) {
						j++;
						k = 0;
					}
				}
				currentMenu = j;
				selectedItem = k;
				savedTime = stateTicks;
			} else if (state == 100) {
				// At the root in state 100, going back enters the chunk named by the root's last
				// item.
				currentMenu = -menuData[0][menuData[0].length - 1][1];
				selectedItem = 0;
				savedTime = stateTicks;
			}
		// The key is consumed so that it acts only once.
		keyCode = 0;
	}


  // ••••••••••••••••••••••••••••••••••••   Text pages   ••••••••••••••••••••••••••••••••••••••••
	private final void loadText() {
		// A still backdrop, like the menu's.
		resetGame();
		bgColor = 0x7744AA;
		goal = 0;
		switch (state) {
		case 4:
			loadLabels("about.txt");
			break;
		case 5:
			loadLabels("credits.txt");
			break;
		case 6:
			loadLabels("instructions.txt");
			break;
		}
		// Each text file holds the title as label 0 and the whole body as label 1.
		title = getLabel(0);
		wrapText(getLabel(1));
		scrollOffset = 0;
		setSoftKeys(null, helpCommand);
	}
	private final void drawTextPage(Graphics g) {
		drawBackground(g);
		// One row goes to the title, so visible - 1 body lines fit; for example, height 208 and
		// fontHeight 16 give visible 11 and spacing 1.
		int visible = (screenHeight - 10) / (fontHeight + 1),
				spacing = (screenHeight - (visible * fontHeight) - 10) / (visible + 3),
				y = spacing;
		g.setColor(0x21F300);
		// An up triangle appears only when the page is scrolled down, and a down triangle only
		// while lines remain below the window.
		if (scrollOffset > 0)
			for (int i = 0; i < 5; i++)
				g.fillRect((screenWidth / 2) - i - 1, y + i, (2 * i) + 1, 1);
		y += 5 + spacing; // for the up arrow
		g.drawString(title, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
		y += spacing + fontHeight; // for the title
		int i = 0;
		g.setColor(0x94AEB5);
		for (; ((i < visible - 1) && (scrollOffset + i < lines.length)); i++) {
			g.drawString(lines[scrollOffset + i],
					screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += spacing + fontHeight;
		}
		g.setColor(0x21F300);
		if ((scrollOffset + visible - 1) < lines.length)
			for (i = 0; i < 5; i++)
				g.fillRect((screenWidth / 2) - i - 1, (y + 5 - i) - 1, (2 * i) + 1, 1);
	}
	private final void updateTextPage() {
		advanceFrame();
		spawnChance = 10;
		if ((keyCode == 1) && (scrollOffset > 0)) scrollOffset--;
		// Uses the same visible count and test as the down arrow, so scrolling stops when that
		// arrow disappears.
		if ((keyCode == 6) && ((scrollOffset + ((screenHeight - 10) /
				(fontHeight + 1))) - 1 < lines.length))
			scrollOffset++;
		// Fire returns to the menu (state 100).
		if (keyCode == 8) pendingState = 100;
		keyCode = 0;
	}
	private final void wrapText(String text) {
		// Greedy wrap to screenWidth - 2: characters are added until the line is too wide or a
		// newline ends it, ignoring carriage returns and leading spaces and remembering the last
		// space. If text is empty the loop never runs and lines becomes null.
		int pos = 0;
		String[] wrapped = null;
		int maxWidth = screenWidth - 2;
		int length = text.length();
		while (pos < length) {
			int breakLen = -1, breakPos = 0;
			String line = "";
			boolean leading = true;
			while ((pos < length) && (font.stringWidth(line) <= maxWidth)) {
				char ch = text.charAt(pos);
				pos++;
				if (ch == '\r') continue;
				if (ch == ' ') {
					if (!leading) {
						line = line + ch;
						breakLen = line.length();
						breakPos = pos;
					}
					continue;
				}
				if (ch == '\n') break;
				leading = false;
				line = line + ch;
			}
			// On overflow the line is cut at the last space, which is dropped; with no space, the
			// last character is handed back to be read again. For example, "ab cd" where only four
			// characters fit becomes "ab" and then "cd".
			if (font.stringWidth(line) > maxWidth) {
				if (breakLen > 0) {
					pos = breakPos;
					line = line.substring(0, breakLen - 1);
				} else {
					pos--;
					line = line.substring(0, line.length() - 1);
				}
				// Skips spaces and carriage returns after the cut, plus one newline, so a break at
				// the end of a source line adds no empty row.
				for (; (pos < length) && ((text.charAt(pos) == '\r') || (text.charAt(pos) == ' ')); pos++);
				if ((pos < length) && (text.charAt(pos) == '\n')) pos++;
			}
			line = line.trim();
			// The array grows by one element per line.
			if (wrapped == null) wrapped = new String[1];
			else {
				String[] oldLines = wrapped;
				wrapped = new String[wrapped.length + 1];
				for (int i = 0; i < oldLines.length; i++)
					wrapped[i] = oldLines[i];
			}
			wrapped[wrapped.length - 1] = line;
		}
		lines = wrapped;
	}


  // •••••••••••••••••••••••••••••••••••••   Mission briefing   ••••••••••••••••••••••••••••••••••
	private final void loadMission() {
		// The three labels come from mission.txt once and are kept in static fields, because
		// loading the mission's own file next replaces the loaded labels.
		if (missionHeader == null) {
			loadLabels("mission.txt");
			missionHeader = getLabel(0);
			missionFooter = getLabel(1);
			missionNumberPrefix = getLabel(2);
		}
		// Pads the number to two digits; for example, missionIndex 4 gives the prefix plus "05"
		// and index 9 gives "10". The newline puts the heading on its own line.
		String heading = missionNumberPrefix;
		if (missionIndex < 9) heading = heading + '0';
		heading = heading + (missionIndex + 1) + "\n";
		// Each mission's text is label 0 of mission<index>.txt.
		loadLabels("mission" + missionIndex + ".txt");
		wrapMissionText(heading + getLabel(0));
		scrollOffset = 0;
		setSoftKeys(leftCommand, helpCommand);
	}
	private final void drawMissionScreen(Graphics g) {
		// The portraits image holds two portraits side by side: the left half is drawn top left
		// and the right half bottom right, each framed and covered with noise.
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int visible = screenHeight / (fontHeight + 1);
		Image portraits = getImage(4);
		int portraitBottom = portraits.getHeight() + 2,
				textX = portraits.getWidth() / 2 + 4,
				spacing = (screenHeight - (visible * fontHeight)) / (visible + 1),
				y = spacing;
		g.setColor(0x21F300);
		// The header is centred in the space to the right of the top portrait.
		g.drawString(missionHeader, (screenWidth + textX) / 2, y, Graphics.TOP | Graphics.HCENTER);
		y += fontHeight + spacing;
		g.fillRect(0, y - spacing / 2, screenWidth, 1);
		g.drawRect(1, 1, portraits.getWidth() / 2 + 1, portraits.getHeight() + 1);
		drawFrame(g, portraits, 2, 2, Graphics.TOP | Graphics.LEFT, 0, 0, portraits.getWidth() / 2, portraits.getHeight(), 0);
		drawNoise(g, 2, 2, portraits.getWidth() / 2, portraits.getHeight());
		g.setColor(0x94AEB5);
		// lines beside the top portrait are indented
		int besidePortrait = (portraitBottom - spacing) / (fontHeight + spacing);
		// Two rows are reserved for the header and footer, so visible - 2 lines show; rows whose
		// top is still beside the top portrait start at textX.
		for (int i = 0; (i < visible - 2) && (scrollOffset + i < lines.length); i++) {
			int x = 1;
			if (i < besidePortrait) x = textX;
			g.drawString(lines[scrollOffset + i], x, y, Graphics.TOP | Graphics.LEFT);
			y += fontHeight + spacing;
		}
		g.setColor(0x21F300);
		int footerY = screenHeight - spacing - fontHeight;
		g.fillRect(0, footerY - spacing / 2, screenWidth, 1);
		// Scroll triangles sit to the left of the footer, and the footer text is centred in the
		// width that remains.
		int arrowY = footerY + (fontHeight - 8 + 1) / 2;
		if (scrollOffset + visible - 2 < lines.length)
			for (int i = 0; i < 4; i++)
				g.fillRect(4 - i - 1, arrowY + 8 - i, (2 * i) + 1, 1);
		if (scrollOffset > 0)
			for (int i = 0; i < 4; i++)
				g.fillRect(4 - i - 1, arrowY + i, (2 * i) + 1, 1);
		g.drawString(missionFooter, (screenWidth - textX + 4) / 2 + 2,
				arrowY - (fontHeight - 8 + 1) / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawRect(screenWidth - 3 - portraits.getWidth() / 2, screenHeight - portraits.getHeight() - 3,
				portraits.getWidth() / 2 + 1, portraits.getHeight() + 1);
		drawFrame(g, portraits, screenWidth - 3, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT,
				portraits.getWidth() / 2, 0, portraits.getWidth() / 2, portraits.getHeight(), 0);
		drawNoise(g, screenWidth - 2 - portraits.getWidth() / 2, screenHeight - portraits.getHeight() - 2,
				portraits.getWidth() / 2, portraits.getHeight());
	}
	private final void drawNoise(Graphics g, int x, int y, int width, int height) {	// random static over a portrait
		g.setColor(0xAAAAAA);
		// Draws randomInt(30) + 1 grey strokes, each 6 pixels wide, at random spots in the area.
		for (int i = randomInt(30); i >= 0; i--)
			g.fillRect(x + randomInt(width - 5), y + randomInt(height), 6, 1);
	}
	private final void updateMissionScreen() {
		// page matches the number of lines drawMissionScreen shows; scrollOffset starts at 0 and
		// moves by whole pages, so it stays a multiple of page.
		int page = screenHeight / (fontHeight + 1) - 2;
		if ((keyCode == 1) && (scrollOffset > 0)) scrollOffset -= page;
		if ((keyCode == 6) && (scrollOffset + page < lines.length)) scrollOffset += page;
		// Fire starts the mission (STATE_MISSION); back returns to the map (state 11).
		if (keyCode == 8) pendingState = STATE_MISSION;
		if (keyCode == -20) pendingState = 11;
		keyCode = 0;
	}
	private final void wrapMissionText(String text) {	// lines beside the portraits are kept narrower
		int pos = 0;
		String[] wrapped = null;
		int length = text.length();
		// perPage is the per-screen line count that drawMissionScreen uses, minus the header and
		// footer rows; firstWide and lastWide bound the rows of each page that clear both
		// portraits.
		int portraitBottom = getImage(4).getHeight() + 2,
				indent = getImage(4).getWidth() / 2 + 5,
				perPage = screenHeight / (fontHeight + 1),
				spacing = (screenHeight - (perPage * fontHeight)) / (perPage + 1);
		// For example, height 208, fontHeight 16 and a 40-pixel-high portrait give spacing 1,
		// perPage 10, firstWide 2 and lastWide 8, so rows 0, 1, 8 and 9 of every page are narrow.
		perPage -= 2;
		int firstWide = (portraitBottom - spacing) / (fontHeight + spacing),
				lastWide = (screenHeight - portraitBottom) / (fontHeight + spacing) - 1;
		while (pos < length) {
			int maxWidth;
			// The row is the number of lines so far modulo perPage; the first line is narrow,
			// because wrapped is still null then.
			if ((wrapped != null) && (wrapped.length % perPage >= firstWide) && (wrapped.length % perPage < lastWide))
				maxWidth = screenWidth - 2;
			else maxWidth = screenWidth - indent;
			int breakLen = -1, breakPos = 0;
			String line = "";
			boolean leading = true;
			while ((pos < length) && (font.stringWidth(line) <= maxWidth)) {
				char ch = text.charAt(pos);
				pos++;
				if (ch == '\r') continue;
				if (ch == ' ') {
					if (!leading) {
						line = line + ch;
						breakLen = line.length();
						breakPos = pos;
					}
					continue;
				}
				if (ch == '\n') break;
				leading = false;
				line = line + ch;
			}
			// Cutting and skipping work as in wrapText.
			if (font.stringWidth(line) > maxWidth) {
				if (breakLen > 0) {
					pos = breakPos;
					line = line.substring(0, breakLen - 1);
				} else {
					pos--;
					line = line.substring(0, line.length() - 1);
				}
				for (; (pos < length) && ((text.charAt(pos) == '\r') || (text.charAt(pos) == ' ')); pos++);
				if ((pos < length) && (text.charAt(pos) == '\n')) pos++;
			}
			line = line.trim();
			if (wrapped == null) wrapped = new String[1];
			else {
				String[] oldLines = wrapped;
				wrapped = new String[wrapped.length + 1];
				for (int i = 0; i < oldLines.length; i++)
					wrapped[i] = oldLines[i];
			}
			wrapped[wrapped.length - 1] = line;
		}
		lines = wrapped;
	}


  // •••••••••••••••••••••••••••••••••••••••••   High scores   •••••••••••••••••••••••••••••••••••
	private final void loadHighScores() {
		// A still backdrop, like the menu's.
		resetGame();
		bgColor = 0x7744AA;
		goal = 0;
		// Table titles are labels 13 and 14 of menu.txt, for states 7 and 8.
		loadLabels("menu.txt");
		switch (state) {
		case 7:
			title = getLabel(13);
			break;
		case 8:
			title = getLabel(14);
			break;
		}
		setSoftKeys(null, helpCommand);
	}
	private final void drawHighScores(Graphics g) {
		drawBackground(g);
		int i, j;
		int offset = 0;
		if (state == 8) offset = 1;
	// each score takes three bytes
		int loc = 26 + (offset * 3 * 5);
		// Scores start at offset 26 (41 for the state-8 table), least significant byte first; for
		// example, bytes 0x10, 0x27, 0x00 give 10000. The mask stops each byte from
		// sign-extending.
		int[] scores = new int[5];
		for (i = 0; i < 5; i++)
			for (j = 0; j < 3; j++)
				scores[i] += (saveData[loc + (i * 3) + j] & 0x000000FF) << (8 * j);
	// each name takes up 18 bytes
		String[] names = new String[5];
		// Names start at 56 (146 for the state-8 table).
		loc = 56 + (offset * (3 * 6) * 5);
		for (i = 0; i < 5; i++)
			names[i] = readString(loc + (i * 3 * 6), 3 * 6);
		// The title and five rows share the height, with seven equal gaps.
		int spacing = (screenHeight - (6 * fontHeight)) / 7;
		int y = spacing;

		g.setColor(0x21F300);
		g.drawString(title, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
		y += spacing + fontHeight;
		g.setColor(0x94AEB5);
		i = 0;
		for (; i < 5; i++) {
			g.drawString(Integer.toString(scores[i]),
					screenWidth - 1,
					y, Graphics.TOP | Graphics.RIGHT);
			g.drawString(names[i],
					1,
					y, Graphics.TOP | Graphics.LEFT);
			y += spacing + fontHeight;
		}
	}
	private final void updateHighScores() {
		advanceFrame();
		spawnChance = 10;
		// Fire returns to the menu.
		if (keyCode == 8) pendingState = 100;
		if (keyCode == -20) return;
	}
// •••••••••••••••••••••••••••••••••••••   Score table access   •••••••••••••••••••••••••••••••••
	private static final void insertScore(int score, int i) {
		// Inserts score with playerName into table i, which uses the same layout as
		// drawHighScores, keeping the table sorted from highest to lowest.
		int j = 0, k;
	// each score takes three bytes
		int loc = 26 + (i * 3 * 5);
		int[] scores = new int[5];
		for (j = 0; j < 5; j++)
			for (k = 0; k < 3; k++)
				scores[j] += (saveData[loc + (j * 3) + k] & 0x000000FF) << (8 * k);
	// each name takes up 18 bytes
		String[] names = new String[5];
		loc = 56 + (i * (3 * 6) * 5);
		for (j = 0; j < 5; j++)
			names[j] = readString(loc + (j * 3 * 6), 3 * 6);

		// Stops at the first stored score below the new one, so a tie ranks after the existing
		// entry; if no stored score is lower, nothing is written or saved.
		for (j = 0; (j < scores.length) && (scores[j] >= score); j++);
		if (j < scores.length) {
			// Shifts the lower entries down one place; the fifth one drops off.
			for (k = scores.length - 1; k > j; k--) {
				scores[k] = scores[k - 1];
				names[k] = names[k - 1];
			}
			scores[j] = score;
			names[j] = playerName;

			loc = 26 + (i * 3 * 5);
			// Only the low 24 bits are stored, so scores above 16777215 lose their high bits.
			for (j = 0; j < 5; j++)
				for (k = 0; k < 3; k++)
					saveData[loc + (j * 3) + k] = (byte) (((scores[j] >> (8 * k))) & 0x000000FF);
			// A stride of 18 * 5 per table matches the 3 * 6 * 5 used when reading.
			for (j = 0; j < 5; j++)
				writeString(names[j], 56 + (i * 18 * 5) + (j * 18));

			saveRecord();
		}
	}
	private static final int rankOf(int score, int i) {
		// Returns the 0-based place that score would take in table i, or 5 when it does not
		// qualify. When it qualifies, it also sets pendingState to 15 so that name entry follows.
		int j = 0, k;
		int loc = 26 + (i * 3 * 5);
		int[] scores = new int[5];
		for (j = 0; j < 5; j++)
			for (k = 0; k < 3; k++)
				scores[j] += (saveData[loc + (j * 3) + k] & 0x000000FF) << (8 * k);
		for (j = 0; (j < scores.length) && (scores[j] >= score); j++);
		if (j < scores.length) pendingState = 15;
		return j;
	}

  // ••••••••••••••••••••••••••••••••••••••   Name entry   ••••••••••••••••••••••••••••••••••••••
	private final void showNameEntry() {
		// For state 15 the prompt joins labels 0 to 2 with the 1-based rank and the score; state
		// 16 shows only the name field.
		String warning = "";
		loadLabels("high_scores.txt");
		if (state == 15) {
			warning = warning + getLabel(0) +
					(rankOf(GameScreen2.score, GameScreen2.mode) + 1) +
					getLabel(1) + GameScreen2.score + getLabel(2);
		}
		Display d = Display.getDisplay(Application.instance);
		Form f = new Form(null);
		f.append(warning);
		// Pre-filled with the current name, at most 8 characters.
		nameField = new TextField("", playerName, 8, TextField.ANY);
		f.append(nameField);
		f.addCommand(helpCommand);
		// The Form's one command, helpCommand, is handled by commandAction.
		f.setCommandListener(this);
		d.setCurrent(f);
	}
	public final void commandAction(Command command, Displayable displayable) {
		Display d = Display.getDisplay(Application.instance);
		// Newlines become spaces; a blank name is ignored and the Form stays shown.
		String name = nameField.getString().replace('\n', ' ').trim();
		if (name.length() <= 0) return;
		// The next screen is the high-score table for the current mode.
		if (GameScreen2.mode == 0)	pendingState = 7;
		else							pendingState = 8;
		// playerName is stored at saveData offset 8. In state 15 no save is made here, because
		// insertScore saves when the score enters the table.
		if (name.compareTo(playerName) != 0) {
			playerName = name;
			writeString(playerName, 8);
			if (state == 16) saveRecord();
		}
		// State 15 enters the score; state 16 goes back to the menu instead of the table.
		if (state == 15)
			insertScore(GameScreen2.score, GameScreen2.mode);
		else pendingState = 100;
		// Switches state, sets circleRadius to -1 and puts the canvas back on the display.
		canvas.switchState();
		circleRadius = -1;
		d.setCurrent(canvas);
	}

  // ••••••••••••••••••••••••••••••••••••   Mission map   ••••••••••••••••••••••••••••••••••••••••
	private final void loadLevelSelect() {
		// Unlock byte for the set chosen by saveData[2]; recordScore raises it to slot + 1, so
		// each completed mission opens the next one, up to index 11.
		maxMission = Math.min(11, saveData[236 + saveData[2]]);
		loadLabels("choose_mission.txt");
		// Starts on the map: cell size 30, not zoomed in.
		zoom = 2 * 15;
		setSoftKeys(leftCommand, okCommand);
		zoomedIn = false;
		// menuWidth only ever grows from 80 to fit the widest info line, with room for six score
		// digits, so it stays above the 30-pixel map cell.
		String addendum = " 999999";
		for (int i = 0; i < 4; i++)
			menuWidth = Math.max(menuWidth, font.stringWidth(getLabel(i) + (i == 3 ? addendum : "")) + 4);
	}
	private final void drawLevelSelect(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x21F300);
		int x, y;
		// At map scale the grid scrolls with the pan; Java's % can give a negative result, so zoom
		// is added back. When zoomed past one cell, the grid is centred instead.
		if (zoom <= 30) {
			x = ((-(panX - (zoom / 2) - (screenWidth / 2))) % zoom);
			if (x < 0) x += zoom;
		} else {
			x = (((screenWidth - zoom) / 2) % zoom);
		}
		while (x < screenWidth) {
			g.fillRect(x, 0, 1, screenHeight);
			x += zoom;
		}
		if (zoom <= 30) {
			y = (-(panY - (screenHeight / 2) - (zoom / 2)) % zoom);
			if (y < 0) y += zoom;
		} else {
			y = (((screenHeight - zoom) / 2) % zoom);
		}
		while (y < screenHeight) {
			g.fillRect(0, y, screenWidth, 1);
			y += zoom;
		}
		if (zoom == 2 * 15) {
			int iX, iY, ox, oy;
			// Mission layout in cell units: mission 0 at (0,0), and 1, 2, 3 at (1,2), (2,0),
			// (1,-2). From 4 up, each group of four sits two columns further right with iY 3, 1,
			// -1, -3; index mod 4 of 1 or 2 adds a column, and odd groups are mirrored. For
			// example, index 5 gives (4, -1).
			for (int index = 0; index <= maxMission; index++) {
				// Missions at or beyond the unlock count are red.
				if (index >= saveData[236 + saveData[2]]) g.setColor(0xFF0000);
				else g.setColor(0x21F300);
				if (index == 0) {
					iX = 0;
					iY = 0;
				} else if (index < 4) {
					iX = 2 - (index % 2);
					iY = (2 - index) * 2;
				} else {
					iX = 1 + (index / 4) * 2;
					if (((index % 4) == 1) || ((index % 4) == 2)) iX++;
					iY = 3 - ((index % 4) * 2);
					if (((index / 4) % 2) == 1) iY = -iY;
				}
				ox = iX * 2 * 15;
				oy = iY * 2 * 15;
				// Each cell is a 29-pixel square centred on the mission's position relative to the
				// pan, leaving the grid lines visible.
				g.fillRect(((screenWidth / 2) + ox) - panX - 15 + 1,
						((screenHeight / 2) + oy) - panY - 15 + 1,
						(2 * 15) - 1, (2 * 15) - 1);
				g.setColor(0x000000);
				g.drawString("" + (index + 1), (screenWidth / 2) + ox - panX,
						(screenHeight / 2) + oy - panY - (fontHeight / 2),
						Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (zoom == menuWidth) {
			int lines;
			// A locked mission shows two lines; an unlocked one adds a third line with its stored
			// score.
			lines = missionIndex >= saveData[236 + saveData[2]] ? 2 : 3;
			int spacing = (menuWidth - (lines * fontHeight)) / (lines + 1);
					y = (screenHeight / 2) - (menuWidth / 2) + spacing;
			g.drawString(getLabel(0) + ' ' + (missionIndex + 1),
					screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += spacing + fontHeight;
			if (missionIndex >= saveData[236 + saveData[2]]) {
				// The locked label blinks, visible for four ticks out of every eight.
				if (((stateTicks / 4) % 2) == 0) {
					g.setColor(0xFF0000);
					g.drawString(getLabel(2),
							screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				g.drawString(getLabel(1),
						screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				y += spacing + fontHeight;
				String text = getLabel(3) + " " + Integer.toString(getScore(missionIndex));
				g.drawString(text,
						screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (zoom == 2 * 15) {
			// Rings drawn behind the map. Each row is {x, y, ring count, half-width step,
			// half-height step, start angle, arc angle}; rings are scaled by zoom/30, which is 1
			// in this branch, and skipped when off screen.
			int[][] objs = new int[][] {
					{-24, 88, 3, 10, 20, 0, 360},
					{200, -160, 4, 80, 40, 0, 360},
					{180, 240, 5, 30, 40, 0, 360}};
			g.setColor(0x21F300);
			for (int i = objs.length - 1; i >= 0; i--) {
				int objX = (screenWidth / 2) + ((objs[i][0] - panX) * zoom / (2 * 15)),
						objY = (screenHeight / 2) + ((objs[i][1] - panY) * zoom / (2 * 15));
				for (int j = objs[i][2]; j > 0; j--) {
					int halfX = (objs[i][3] * j * zoom / (2 * 15)),
							halfY = (objs[i][4] * j * zoom / (2 * 15));
					if (((objX + halfX) > 0) && ((objX - halfX) < screenWidth) &&
							((objY - halfY) < screenHeight) && ((objY + halfY) > 0)) {
						g.drawArc(objX - halfX, objY - halfY,
								2 * halfX, 2 * halfY,
								objs[i][5], objs[i][6]);
					}
				}
			}
		}
		// Side arrows frame the centred cell or info box.
		if ((zoom == menuWidth) || (zoom == (2 * 15))) {
			int ox = 0, oy = (screenHeight - 11) / 2;
			g.setColor(0x21F300);
			ox = (screenWidth / 2) - (zoom / 2) - 3;
			for (int i = 5; i >= 0; i--) g.fillRect(ox - i, oy + i, 1, 11 - (2 * i));
			ox = (screenWidth / 2) + (zoom / 2) + 3;
			for (int i = 5; i >= 0; i--) g.fillRect(ox + i, oy + i, 1, 11 - (2 * i));
		}
	}
	private final void updateLevelSelect() {
		// In the info box, left or right changes the mission and starts zooming out, fire opens
		// the briefing (state 14), and back only zooms out.
		if ((keyCode != 0) && (zoom == menuWidth)) {
			if (keyCode == 2) {
				// Adding maxMission steps back one place with wrap-around; for example, index 0
				// with maxMission 5 gives 5.
				missionIndex = (missionIndex + maxMission) % (maxMission + 1);
				zoomedIn = false;
			}
			if (keyCode == 5) {
				missionIndex = (missionIndex + 1) % (maxMission + 1);
				zoomedIn = false;
			}
			if (keyCode == 8) pendingState = 14;
			if (keyCode == -20) zoomedIn = false;
			keyCode = 0;
		}
		// Same layout as drawLevelSelect, converted to pixel offsets.
		int i = missionIndex, iX, iY;
		if (i == 0) {
			iX = 0;	// grid position of the mission
			iY = 0;
		} else if (i < 4) {
			iX = 2 - (i % 2);
			iY = (2 - i) * 2;
		} else {
			iX = 1 + (i / 4) * 2;
			if (((i % 4) == 1) || ((i % 4) == 2)) iX++;
			iY = 3 - ((i % 4) * 2);
			if (((i / 4) % 2) == 1) iY = -iY;
		}
		iX *= 2 * 15;	// convert to raw pixel difference
		iY *= 2 * 15;
		// Once the camera reaches the mission, or a zoom is already under way, it zooms in by 5
		// per tick while zoomedIn, up to menuWidth. Otherwise the camera pans 5 pixels per axis
		// per tick and snaps into place when within 5.
		if (((panX == iX) && (panY == iY)) ||
				(zoom > (2 * 15))) {
			if ((zoom < menuWidth) && zoomedIn) zoom = Math.min(zoom + 5, menuWidth);
		} else {
			if (panX < iX - 5) panX += 5;
			else if (panX > iX + 5) panX -= 5;
			else panX = iX;
			if (panY < iY - 5) panY += 5;
			else if (panY > iY + 5) panY -= 5;
			else panY = iY;
		}
		// Zooming out also moves 5 per tick until the zoom is back at 30.
		if ((zoom > (2 * 15)) && !zoomedIn) zoom = Math.max(zoom - 5, (2 * 15));
		// At map scale, left and right pick another mission, fire snaps the camera to it and
		// starts zooming in, and back returns to the menu.
		if ((keyCode != 0) && (zoom == 2 * 15)) {
			if (keyCode == 2) missionIndex = (missionIndex + maxMission) % (maxMission + 1);
			if (keyCode == 5) missionIndex = (missionIndex + 1) % (maxMission + 1);
			if (keyCode == 8) {
				panX = iX;
				panY = iY;
				zoomedIn = true;
			}
			if (keyCode == -20) pendingState = 100;
			keyCode = 0;
		}
	}

  // •••••••••••••••••••••••••••••••••••••   Static access methods   •••••••••••••••••••••••••••••
	public static final void recordScore(int score, int slot) {
		// Layout: unlock bytes from 236, then, from 239, one 36-byte block of twelve 3-byte
		// mission scores for each value of saveData[2]. For example, set 1, slot 2 is at 239 + 36
		// + 6 = 281.
		int i = 236 + 3 + (saveData[2] * 12 * 3) + (slot * 3);
		for (int j = 0; j < 3; j++)
			saveData[i + j] = (byte) ((score >> (8 * j)) & 0x000000FF);
		// Raises the unlock count so that the next mission opens; replaying an earlier slot never
		// lowers it.
		if (saveData[236 + saveData[2]] <= slot) saveData[236 + saveData[2]] = (byte) (slot + 1);
		// A table entry for GameScreen2.mode is made only while missionIndex is below 11.
		if (missionIndex < 11) insertScore(score, GameScreen2.mode);
		// Stores the player's state for the slot, then writes the record.
		saveLevelState(slot);
		saveRecord();
	}
	public static final int getScore(int slot) {
		// A negative slot, such as the one before mission 0, counts as a score of 0.
		if (slot < 0) return 0;
		int score = 0;
		int i = 236 + 3 + (saveData[2] * 12 * 3) + (slot * 3);
		for (int j = 0; j < 3; j++)
			score += (saveData[i + j] & 0x000000FF) << (8 * j);
		return score;
	}
	public static final void saveLevelState(int slot) {
		// Level-state blocks follow the three score blocks, starting at 347, with 84 bytes per set
		// and 7 per slot.
		int i = 236 + 3 + (3 * 12 * 3) +
			(saveData[2] * 12 * 7) + (slot * 7);
		// 6 values
		for (int j = 0; j < 6; j++)
			saveData[i + j] = (byte) GameScreen2.player.counts[j];
		// 1 byte each
		saveData[i] = (byte) GameScreen2.player.health;
		// Health and shield are written after the loop, so bytes 0 and 2 end up holding them; each
		// byte cast keeps only the low 8 bits.
		saveData[i + 2] = (byte) GameScreen2.player.shield;
		saveData[i + 6] = (byte) GameScreen2.player.mode;
	}
	public static final void loadLevelState(int slot) {
		// A negative slot leaves the player unchanged.
		if (slot < 0) return;
		int i = 236 + 3 + (3 * 12 * 3) +
			(saveData[2] * 12 * 7) + (slot * 7);
		// 6 values
		for (int j = 0; j < 6; j++)
			GameScreen2.player.counts[j] = saveData[i + j];
		// 1 byte each
		GameScreen2.player.health = saveData[i];
		// Mirrors saveLevelState, so counts[0] and counts[2] receive the health and shield bytes;
		// bytes are sign-extended as they load.
		GameScreen2.player.shield = saveData[i + 2];
		GameScreen2.player.mode = saveData[i + 6];
	}

  // •••••••••••••••••••••••••••••••••••••••••   Game over   •••••••••••••••••••••••••••••••••••••
	private final void startGameOver() {
		// Only the bonus summary gets a fresh, still backdrop.
		if (GameScreen2.bonusPending) {
			resetGame();
			bgColor = 0x7744AA;
			goal = 0;
		}
		loadLabels("game_over.txt");
		getImage(7);
		getImage(6);
		setSoftKeys(null, helpCommand);
		// textIndex picks the summary item: 0 is the opening bar animation, 1 to stats.length are
		// the counters, and stats.length + 1 to + 4 are time, level bonus, reward and total.
		textIndex = 0;
		// The displayed total starts at 0 in mode 1; otherwise it starts at the stored score of
		// the previous mission slot, which is 0 for mission 0. The summary then adds each bonus to
		// it.
		if (GameScreen2.mode == 1) score = 0;
		else score = getScore(missionIndex - 1);
	}
	private final void drawGameOver(Graphics g) {
		// The summary runs up to and including the total; after that, or with no bonus pending,
		// the game-over banner shows.
		if ((GameScreen2.bonusPending) && (textIndex <= GameScreen2.stats.length + 4)) drawSummary(g);
		else {
			drawBackground(g);
			Image bar = getImage(7);
			int spacing, y;
			y = screenHeight - bar.getHeight();
			drawFrame(g, bar, screenWidth / 2, y, Graphics.TOP | Graphics.RIGHT, 0, 0, bar.getWidth(), bar.getHeight(), 0);
			drawFrame(g, bar, screenWidth / 2, y, Graphics.TOP | Graphics.LEFT, 0, 0, bar.getWidth(), bar.getHeight(), 1);
			int index = 0;
			Image arrows = getImage(6);
			// The arrows open through frames 1 to 5 over the first eight ticks, then stay on frame
			// 5.
			int iFrame = Math.min(1 + (stateTicks / 2), 5);
			drawFrame(g, arrows,
					(screenWidth / 2) - 16, y + 42, Graphics.TOP | Graphics.LEFT,
					arrows.getWidth() * (iFrame - 1) / 5, 0, arrows.getWidth() / 5, arrows.getHeight(), 0);
			drawFrame(g, arrows,
					(screenWidth / 2) + 16, y + 42, Graphics.TOP | Graphics.RIGHT,
					arrows.getWidth() * (iFrame - 1) / 5, 0, arrows.getWidth() / 5, arrows.getHeight(), 1);
			int r;
			// The text fades in from tick 10 at 16 per tick; for example, tick 15 gives r 80, and
			// the other colour has half that red.
			if (stateTicks >= 0) r = Math.max(0, Math.min((stateTicks - 10) * 16, 0xFF));
			else r = 0xFF;
			int colour = (r / 2) << 16;
			String text;
			if (!GameScreen2.bonusPending) text = getLabel(0);
			else text = getLabel(9);
			// A banner too wide for the screen is split at the last space whose prefix still fits;
			// if there is no such space, j stays 0 and all the text goes on the second line.
			if (font.stringWidth(text) < screenWidth) {
				spacing = Math.max((screenHeight - bar.getHeight() - (fontHeight + 2)) / 3, 0);
				y = spacing - 1;
				drawOutlinedString(g, text, screenWidth / 2, y,
						Graphics.TOP | Graphics.HCENTER, colour, (r << 16));
			} else {
				// The two rows share the space above the bar.
				spacing = Math.max((screenHeight - bar.getHeight() - (2 * (fontHeight + 2))) / 3, 0);
				y = spacing - 1;
				int j = 0;
				index = 0;
				// last space that still fits on the first line
				while (index >= 0) {
					j = index;
					index = text.indexOf(' ', index + 1);
					if ((index < 0) || (font.stringWidth(text.substring(0, index)) >= screenWidth)) index = -1;
				}
				index = j;
				drawOutlinedString(g, text.substring(0, index).trim(), screenWidth / 2, y,
						Graphics.TOP | Graphics.HCENTER, colour, (r << 16));
				y += spacing + fontHeight;
				drawOutlinedString(g, text.substring(index).trim(), screenWidth / 2, y,
						Graphics.TOP | Graphics.HCENTER, colour, (r << 16));
			}
		}
	}
	private final void advanceSummaryItem() {
		// Moves to the next item worth showing: first the counters with a positive value, then a
		// second pass over the negative ones, skipping zero counts in both passes, then time,
		// level bonus and reward when each is positive, and finally the total.
		boolean wait = true, damage = false;
		if ((textIndex <= GameScreen2.stats.length) && (textIndex > 0))
			damage = GameScreen2.scoreValues[textIndex - 1] < 0;
		while (wait) {
			wait = false;
			textIndex++;
			if ((textIndex <= GameScreen2.stats.length) &&
					(	(GameScreen2.stats[textIndex - 1] == 0) ||
						(damage && (GameScreen2.scoreValues[textIndex - 1] > 0)) ||
						(!damage && (GameScreen2.scoreValues[textIndex - 1] < 0))	)) wait = true;
			// Passing the end of the first pass restarts at 0 in damage mode, so the loop walks
			// the counters again.
			if (!damage && (textIndex == GameScreen2.stats.length + 1)) {
				wait = true;
				damage = true;
				textIndex = 0;
			}
			if (	(textIndex == GameScreen2.stats.length + 1) &&
					(GameScreen2.timeBonus <= 0))		wait = true;
			if (	(textIndex == GameScreen2.stats.length + 2) &&
					(GameScreen2.levelBonus <= 0))	wait = true;
			if (	(textIndex == GameScreen2.stats.length + 3) &&
					(GameScreen2.rewardTotal <= 0))	wait = true;
		}
		// Restarts the animation clock for the new item.
		savedTime = stateTicks;
	}
	private final void drawSummary(Graphics g) {
		// Ticks since the current item began.
		int animFrame = stateTicks - savedTime;
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int y = 2;
		String text = getLabel(2);
		if (font.stringWidth(text) < screenWidth) {
			drawOutlinedString(g, text, screenWidth / 2, y,
					Graphics.TOP | Graphics.HCENTER, 0x008800, 0x00FF00);
		} else {
			int index = 0, oldIndex = 0;
			while (index >= 0) {
				oldIndex = index;
				index = text.indexOf(' ', index + 1);
				if ((index < 0) || (font.stringWidth(text.substring(0, index)) >= screenWidth)) index = -1;
			}
			index = oldIndex;
			drawOutlinedString(g, text.substring(0, index).trim(), screenWidth / 2, y,
					Graphics.TOP | Graphics.HCENTER, 0x008800, 0x00FF00);
			y += fontHeight + 2;
			drawOutlinedString(g, text.substring(index).trim(), screenWidth / 2, y,
					Graphics.TOP | Graphics.HCENTER, 0x008800, 0x00FF00);
		}
		y += fontHeight + 2;
		if (textIndex == 0) {
			Image bar = getImage(7);
			int barY;
			barY = screenHeight - bar.getHeight();
			int slideX = 0;
			// From frame 15 the bar halves slide apart at 5 pixels per tick; once each has moved
			// more than half the screen width, the first counter begins.
			if (animFrame > 15) slideX = (animFrame - 15) * 5;
			if (slideX > (screenWidth / 2)) advanceSummaryItem();
			drawFrame(g, bar, (screenWidth / 2) - slideX, barY, Graphics.TOP | Graphics.RIGHT, 0, 0, bar.getWidth(), bar.getHeight(), 0);
			drawFrame(g, bar, (screenWidth / 2) + slideX, barY, Graphics.TOP | Graphics.LEFT, 0, 0, bar.getWidth(), bar.getHeight(), 1);
			if (animFrame < 15) {
				Image arrows = getImage(6);
				// The arrows stay on frame 5 until frame 3, then count down by one per tick.
				int iFrame = Math.min(8 - animFrame, 5);
				if (iFrame >= 0) {
					drawFrame(g, arrows,
							(screenWidth / 2) - 16, barY + 42, Graphics.TOP | Graphics.LEFT,
							arrows.getWidth() * (iFrame - 1) / 5, 0, arrows.getWidth() / 5, arrows.getHeight(), 0);
					drawFrame(g, arrows,
							(screenWidth / 2) + 16, barY + 42, Graphics.TOP | Graphics.RIGHT,
							arrows.getWidth() * (iFrame - 1) / 5, 0, arrows.getWidth() / 5, arrows.getHeight(), 1);
				}
			}
		} else {
			// The final item shows the total in a large bold font.
			if (textIndex == GameScreen2.stats.length + 4) {
				Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
				g.setFont(bigFont);
				int size = g.getFont().getHeight();
				drawOutlinedString(g, getLabel(7),
						screenWidth / 2, screenHeight / 3 - (size / 2),
						Graphics.TOP | Graphics.HCENTER,
						0x008800, 0x00FF00);
				drawOutlinedString(g, Integer.toString(score),
						screenWidth / 2, screenHeight * 2 / 3 - (size / 2),
						Graphics.TOP | Graphics.HCENTER,
						0x008800, 0x00FF00);
			} else {
				int bonus = 0, scroll = 0;	// scroll moves the bonus down into the total
				g.setColor(0x94AEB5);
				if (textIndex <= GameScreen2.stats.length) {
					int index = textIndex - 1, loc;
					// Positive counter: the actor for this counter index is shown still until
					// frame 16, using the first of move types 15, 3 and 0 it has. Then sprites
					// play (15, 16, 16, 15, 17 for counter 2; 12, 13, 12, 14 for the others), and
					// from frame 21 the bonus starts moving down.
					if (GameScreen2.scoreValues[index] > 0) {
						g.drawString(getLabel(3),
								screenWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
						if (animFrame < (15 + 6)) {
							if (animFrame <= 15 + 1) {
								// find sequences we can use
								int[] types = new int[] {15, 3, 0};
								for (loc = 0; (loc < types.length) &&
										(	(types[loc] >= Actor.frameMoves[index].length) ||
											(Actor.frameMoves[index][types[loc]] == null)	); loc++);
								// draw actor in frame at fixed location
								if (loc < types.length)
									Actor.drawFrame(g, index,
											Actor.frameMoves[index][types[loc]][0],
											screenWidth / 6,
											screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
							}
							if (animFrame > 15) {
								loc = 0;
								if (index == 2)
									switch (animFrame - 15 - 1) {
									case 0:
									case 3:	loc = 15; break;
									case 1:
									case 2:	loc = 16; break;
									case 4:	loc = 17; break;
									}
								else switch (animFrame - 15 - 1) {
								case 0:
								case 2:	loc = 12; break;
								case 1:	loc = 13; break;
								case 3:	loc = 14; break;
								}
								if (loc > 0)
									Actor.drawSprite(g, loc,
											screenWidth / 6,
											screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER, 0);
							}
						} else {
							// Starts at 40 and grows by 10 per tick.
							scroll = 10 * (animFrame - 15 - 2);
						}
					} else { // damaged
						text = getLabel(4);
						if (font.stringWidth(text) < screenWidth)
							g.drawString(text,
									screenWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
						else {
							// A long damage label is split the same way as the banner.
							int j = 0, breakPos = 0;
							while (breakPos >= 0) {
								j = breakPos;
								breakPos = text.indexOf(' ', breakPos + 1);
								if ((breakPos < 0) || (font.stringWidth(text.substring(0, breakPos)) >= screenWidth)) breakPos = -1;
							}
							breakPos = j;
							g.drawString(text.substring(0, breakPos).trim(), screenWidth / 2, y + 2,
									Graphics.TOP | Graphics.HCENTER);
							g.drawString(text.substring(breakPos).trim(), screenWidth / 2, y + 3 + fontHeight,
									Graphics.TOP | Graphics.HCENTER);
						}
						if (animFrame < 15) {
							// find sequences we can use
							int[] types = new int[] {12, 0};
							for (loc = 0; (loc < types.length) &&
									(	(types[loc] >= Actor.frameMoves[index].length) ||
										(Actor.frameMoves[index][types[loc]] == null)	); loc++);
							// draw actor in frame at fixed location
							if (loc < types.length)
								Actor.drawFrame(g, index,
										Actor.frameMoves[index][types[loc]][0],
										screenWidth / 6,
										screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
						} else {	// hurt
							// The hurt actor starts centred and steps through move 0's triplets,
							// one frame per tick, adding each triplet's x step. It stops once x
							// plus the frame's width, taken from offset 3 of that frame's 10-value
							// frameBoxes record, would drop below 0, and the leftover ticks then
							// drive the bonus scroll.
							int x = (screenWidth / 6) -
									(Actor.frameBoxes[index]
											[(10 * Actor.frameMoves[index][0][0]) + 3] / 2),
									seq = 0, j;
							for (j = animFrame - 15; (j > 0) && (x +
									(Actor.frameBoxes[index]
											[(10 * Actor.frameMoves[index][0][(seq * 3)]) + 3]) >= 0); j--) {
								seq = (seq + 1) % (Actor.frameMoves[index][0].length / 3);
								x += Actor.frameMoves[index][0][(seq * 3) + 1];
							}
							if (j > 0) scroll = 10 * j;
							else Actor.drawFrame(g, index,
									Actor.frameMoves[index][0][(seq * 3)],
									x, screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
						}
					}
					// The count is shown only until the bonus starts moving.
					if (scroll == 0)
						g.drawString("x" + Integer.toString(GameScreen2.stats[index]),
								screenWidth / 2, (screenHeight - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
					// For example, a count of 4 with value -50 and difficulty 2 gives 400; damage
					// items count with their absolute value.
					bonus = GameScreen2.stats[index] * Math.abs(GameScreen2.scoreValues[index]) * GameScreen2.difficulty;
				} else if (textIndex == GameScreen2.stats.length + 1) {	// time
					g.drawString(getLabel(5),
							screenWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
					if (animFrame < 15) {
						// elapsedTime / 10 is shown as m:ss; for example, 754 gives 75, shown as
						// 1:15.
						int secs = GameScreen2.elapsedTime / 10;
						String timeLeft = Integer.toString(secs % 60);
						if ((secs % 60) < 10) timeLeft = '0' + timeLeft;
						timeLeft = Integer.toString(secs / 60) + ':' + timeLeft;
						g.drawString(timeLeft, screenWidth / 3, (screenHeight - fontHeight) / 2,
								Graphics.TOP | Graphics.HCENTER);
					} else {
						scroll = 10 * (animFrame - 15);
					}
					bonus = GameScreen2.timeBonus;
				} else if (textIndex == GameScreen2.stats.length + 2) {
					g.drawString(getLabel(6),
							screenWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
					if (animFrame < 15) {
						// Actor 0's move 24 stands still, then walks off in the same way as the
						// hurt actor.
						Actor.drawFrame(g, 0, Actor.frameMoves[0][24][0],
								screenWidth / 6,
								screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
					} else {
						int x = (screenWidth / 6) - (Actor.frameBoxes[0][(10 * Actor.frameMoves[0][24][0]) + 3] / 2),
								seq = 0, j;
						for (j = animFrame - 15; (j > 0) && (x + (Actor.frameBoxes[0][(10 * Actor.frameMoves[0][24][(seq * 3)]) + 3]) >= 0); j--) {
							seq = (seq + 1) % (Actor.frameMoves[0][24].length / 3);
							x += Actor.frameMoves[0][24][(seq * 3) + 1];
						}
						if (j > 0) scroll = 10 * j;
						else Actor.drawFrame(g, 0, Actor.frameMoves[0][24][(seq * 3)],
								x, screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
					}
					bonus = GameScreen2.levelBonus;
				} else if (textIndex == GameScreen2.stats.length + 3) {
					g.drawString(getLabel(8),
							screenWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
					if (animFrame < 15) {
						// Alternates object frames 36 and 37 every two ticks, drawn from the image
						// region that objectInfo gives; the count shown is rewardTotal divided by
						// 100 per difficulty level.
						int frame = 36 + ((stateTicks / 2) % 2);
						drawFrame(g, getImage(Actor.objectInfo[frame][0]), screenWidth / 6,
								screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER,
								Actor.objectInfo[frame][1], Actor.objectInfo[frame][2],
								Actor.objectInfo[frame][3], Actor.objectInfo[frame][4], 0);
						g.drawString("x" + (GameScreen2.rewardTotal / (100 * GameScreen2.difficulty)),
								screenWidth / 2, (screenHeight - fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
					} else {
						scroll = 10 * (animFrame - 15);
					}
					bonus = GameScreen2.rewardTotal;
				}
				text = Integer.toString(bonus);
				// The bonus drops from the middle row toward the total row; once it arrives, the
				// item advances and the bonus joins the total, drawn white on that frame. This
				// happens while painting, so the summary moves on only as frames are painted.
				if (scroll < (screenHeight - fontHeight) / 2)
					g.drawString(text,
							5 * screenWidth / 6, ((screenHeight - fontHeight) / 2) + scroll,
							Graphics.TOP | Graphics.HCENTER);
				g.setColor(0x000000);
				// Clears the bottom row and draws dividers under the header and above the total.
				g.fillRect(0, screenHeight - fontHeight + 1,
						screenWidth, fontHeight - 1);
				g.setColor(0x21F300);
				g.fillRect(0, y,
						screenWidth, 1);
				g.fillRect(0, screenHeight - fontHeight,
						screenWidth, 1);
				if (scroll >= (screenHeight - fontHeight) / 2) {
					advanceSummaryItem();
					g.setColor(0xFFFFFF);
					score += bonus;
				}
				g.drawString(getLabel(7),
						(screenWidth / 3), screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(Integer.toString(score),
						5 * screenWidth / 6, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}
	private final void updateGameOver() {	// almost like the menus
		// Same sparse backdrop as the menus.
		advanceFrame();
		spawnChance = 10;
	// total displayed takes precedence
		if (keyCode == 8) {
			// During the summary, fire first skips to the total, which then shows
			// GameScreen2.score directly.
			if (GameScreen2.bonusPending && (textIndex < GameScreen2.stats.length + 4)) {
				textIndex = GameScreen2.stats.length + 4;
				score = GameScreen2.score;
			} else if (GameScreen2.bonusPending && (textIndex <= GameScreen2.stats.length + 4) && (missionIndex == 11)) {
				// After the last mission (index 11), fire moves past the total to the game-over
				// banner, restarting its fade and arrows.
				stateTicks = 0;
				textIndex++;
			} else if (GameScreen2.mode == 0) {
				// Mode 0 returns to the map with the next mission selected; after the last
				// mission, rankOf may replace the map with name entry (state 15).
				pendingState = 11;
				if ((GameScreen2.bonusPending) && (missionIndex == 11)) rankOf(GameScreen2.score, GameScreen2.mode);
				if (GameScreen2.bonusPending) missionIndex = Math.min(missionIndex + 1, 11);
			} else {
				// Mode 1 returns to the menu, unless rankOf, called when a bonus is pending, finds
				// a table place and sets state 15.
				pendingState = 100;
				if (GameScreen2.bonusPending) rankOf(GameScreen2.score, GameScreen2.mode);
			}
		}
		keyCode = 0;
	}

}

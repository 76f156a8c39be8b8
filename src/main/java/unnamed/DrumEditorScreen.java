/*
 * Runs an editor for a drum-kit layout stored in a JSON data file. The user can select pieces and
 * then move, resize, rotate and reorder them, change their volume and sound variant, and park them
 * on a strip along the bottom or drag them back. The constructor builds the widgets and then calls
 * loadPieces, loadSounds, loadLevel and layoutTrack, in that order. Each render call refreshes
 * per-pointer arrays, then runs handleInput, clampTrack, updateTouchState and drawScene. All of
 * these share selected, mode, displayOrder and removedPieces. Saved y values are stored without
 * the viewport.k - 480 shift: loading adds it and saving subtracts it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class DrumEditorScreen extends BaseScreen {
	
	public Game game;
	public k90 viewport;
	public cp0 stage;
	public zo0 batch;
	public TouchInput touchInput;
	
	/**
	 * One entry per pointer, each holding three Integers: an active flag, the last qr.d.h value
	 * and the last qr.d.d value. updateTouchState grows it to ten entries on first use.
	 */
	public ArrayList<ArrayList<Integer>> touchState = new ArrayList<ArrayList<Integer>>();
	
	public String dataPath;
	
	public dn gameDataFile;
	
	public wz levelJson;
	
	public ImageActor wallpaper;
	public ImageActor titleBar;
	
	public LabelActor settingLabel;
	public LabelActor selectLabel;
	
	public ImageActor addButton;
	public ImageActor selectFrame;
	public ImageActor selectRect;
	public ImageActor trackPanel;
	public ImageActor sidebar;
	public ImageActor removeButton;
	
	public ImageActor translateButton;
	public ImageActor sizeButton;
	public ImageActor rotateButton;
	public ImageActor moveToTopButton;
	public ImageActor moveBottomButton;
	public hs editButtons;
	
	public ScrollBar volumeSlider;
	
	public LabelActor saveLabel;
	public LabelActor resetLabel;
	public LabelActor exitLabel;
	
	/**
	 * One direction flag shared by both outline pulses in render: false means the alpha is falling
	 * and true means it is rising.
	 */
	public boolean flagSet;
	
	/**
	 * Set by deleteIfDropped when a parked piece leaves the strip. While it is true, a dragged
	 * parked piece is kept inside the kit bounds. Every new selection clears it.
	 */
	public boolean changed = false;
	public DrumPiece selected;
	/**
	 * 0 means no edit, 1 translate, 2 size and 3 rotate. The edit buttons set it, and
	 * deleteIfDropped forces it to 1 after a parked piece is dropped.
	 */
	public int mode;
	
	/**
	 * The gap between trackPanel.I() and the pointer x, taken on the first frame of a strip drag
	 * so the strip keeps its grip point.
	 */
	public float dragOffset;
	/**
	 * The piece's scale when a size gesture starts. It is the base to which the distance-driven
	 * change is added.
	 */
	public float startSize;
	/**
	 * startScale and startWidth are captured when the size button is pressed and are used as the
	 * ratio in the mode 2 formula.
	 */
	public float startScale = 0;
	public float startWidth = 0;
	/**
	 * The rotation offset is taken once per gesture so that the piece keeps its current angle
	 * instead of snapping to the pointer's angle.
	 */
	public boolean rotationOffsetSet = false;
	public float rotationOffset = 0;
	
	/**
	 * The drawing order: index 0 is drawn first and the last entry ends up on top. Hit tests walk
	 * it from the end, and saving writes each index as "z-index".
	 */
	public ArrayList<DrumPiece> displayOrder = new ArrayList<DrumPiece>();
	
	/**
	 * Whether each pointer was held on the previous render pass. It lets render reset
	 * startX/startY on a fresh press, so the first delta is zero.
	 */
	public boolean[] touchDown = new boolean[10];
	public float startDistance2;
	
	/**
	 * True while the selected piece is one of removedPieces. Edit buttons are dimmed and disabled
	 * and the remove button is hidden in that state.
	 */
	public boolean selectedRemoved = false;
	
	/**
	 * Pieces parked on the bottom strip. They stay in displayOrder as well and are kept at its end
	 * by the bringToFront calls.
	 */
	public ArrayList<DrumPiece> removedPieces = new ArrayList<DrumPiece>();
	/**
	 * A running x position used while laying pieces out left to right along the strip.
	 */
	public float cursorX = 0f;
	
	/**
	 * True once dragOffset has been taken for the current strip drag.
	 */
	public boolean offsetSet2;
	
	/**
	 * Maps piece name to its loaded sounds. The list index is the stored "soundid" and also the
	 * sound button index.
	 */
	public HashMap<String, ArrayList<mo0>> soundsByName = new HashMap<String, ArrayList<mo0>>();
	
	/**
	 * Set by the first new press outside the title bar, sidebar and strip while a piece is
	 * selected. It gates the move, size and rotate gestures alike.
	 */
	public boolean rotating = false;
	public boolean scaling = false;
	/**
	 * The pointer that started the current gesture or removed-piece drag. Many release checks test
	 * only this pointer.
	 */
	public int pressedIndex;
	/**
	 * Pointer positions as of the end of the last frame, since render overwrites them after
	 * drawing. touchPoints minus these is therefore the movement within one frame.
	 */
	public float[] startX = new float[10];
	public float[] startY = new float[10];
	
	/**
	 * Replaced in the constructor by three button groups. Child 0 of each group is the background
	 * and child 1 is the number label.
	 */
	public hs[] soundButtons = new hs[1];
	/**
	 * The unshifted position of each sound button. selectPiece restores these before recentring,
	 * so the shifts do not pile up.
	 */
	public float[][] soundPositions;
	
	public ArrayList<DrumPiece> pieces = new ArrayList<DrumPiece>();
	public DrumPiece bassDrum, bassDrum2, snare, rimshot, hiTom, midTom, lowTom, floorTom, openHat, closeHat, crash1, crash2, splash, ride, china, cowbell, tambourine, stick;
	
	/**
	 * Ids compared with selected.y() in handleInput to choose selectRect over selectFrame as the
	 * highlight.
	 */
	public String[] specialIds = new String[4];
	public int unusedCounter = 0;
	/**
	 * Sidebar headings keyed by their text. drawScene and handleInput look them up by the same
	 * keys.
	 */
	public HashMap<String, LabelActor> labels = new HashMap<String, LabelActor>();
	
	// Set while a piece taken from the track is being dragged onto the kit
	public boolean draggingRemoved = false;
	
	/**
	 * Lays out the title bar, the strip (trackPanel) along the bottom and the sidebar at x 800,
	 * then stacks the sidebar widgets downward from removeButton. Each widget is placed relative
	 * to the one above it, so reordering these steps moves the later widgets.
	 */
	public DrumEditorScreen(Game game) {
		this.game = game;
		viewport = new k90();
		viewport.e(false, 1000, 600);
		stage = new cp0(new hq0(viewport.j, viewport.k));
		qr.d.f(stage);
		this.specialIds[0] = "bass_drum";
		this.specialIds[1] = "bass_drum2";
		this.specialIds[2] = "cowbell";
		this.specialIds[3] = "stick";
		
		// The data file sits under assets/ on Android and directly under files/ elsewhere. The
		// reset handler repeats the same split.
		if (qr.a.getType() == k4.a.Android) {
			dataPath = "assets/files/game_data.json";
		} else {
			dataPath = "files/game_data.json";
		}
		
		batch = new zo0();
		touchInput = new TouchInput(viewport);
		gameDataFile = qr.e.f(dataPath);
		
		// Parsed from the same path as gameDataFile. The save handler writes through gameDataFile
		// and then reparses it here.
		this.levelJson = new nz().a(qr.e.f(dataPath));
		
		wallpaper = new ImageActor(Game.getAssets().t("wallpaper.png", jt0.class));
		
		titleBar = new ImageActor(Game.getAssets().t("titlebar.png", jt0.class));
		titleBar.d0(viewport.j, 70);
		titleBar.b0(0, viewport.k - titleBar.x());
		titleBar.U(1, 1, 1, 0.9f);
		
		settingLabel = new LabelActor(qr.e.a("fonts/arial_black.fnt"));
		settingLabel.setText("Setting");
		
		selectLabel = new LabelActor(qr.e.a("fonts/tahoma.fnt"));
		selectLabel.label.p().l(0.8f);
		selectLabel.setText("Select Drums");
		
		addButton = new ImageActor(Game.getAssets().t("btn_addOremove.png", jt0.class));
		addButton.d0(55, 55);
		addButton.b0(viewport.j - addButton.H() - 20, titleBar.J() + (titleBar.x() / 2 - addButton.x() / 2));
		addButton.g0(false);
		
		selectFrame = new ImageActor(Game.getAssets().t("img_select.png", jt0.class));
		selectRect = new ImageActor(Game.getAssets().t("img_selectRect.png", jt0.class));
		
		trackPanel = new ImageActor(Game.getAssets().t("titlebar.png", jt0.class));
		trackPanel.d0(viewport.j, viewport.k - 480);
		trackPanel.b0(0, 0);
		trackPanel.U(1, 1, 1, 0.9f);
		
		sidebar = new ImageActor(Game.getAssets().t("titlebar.png", jt0.class));
		sidebar.d0(200, titleBar.J() - trackPanel.x());
		sidebar.b0(800, trackPanel.x());
		
		removeButton = new ImageActor(Game.getAssets().t("btn_remove.png", jt0.class));
		removeButton.d0(48, 48);
		removeButton.g0(false);
		removeButton.b0(sidebar.I() + (sidebar.H() / 2) - (removeButton.H() / 2), sidebar.J() + sidebar.x() - (removeButton.x() + 10f));
		
		LabelActor moveToLabel = new LabelActor(qr.e.a("fonts/tahoma.fnt"));
		moveToLabel.setText("Move To");
		moveToLabel.label.p().l(0.7f);
		moveToLabel.b0(sidebar.I() + (sidebar.H() / 2) - (moveToLabel.H() / 2), removeButton.J() - 15f);
		labels.put("Move To", moveToLabel);
		
		translateButton = new ImageActor(Game.getAssets().t("btn_translate.png", jt0.class));
		sizeButton = new ImageActor(Game.getAssets().t("btn_size.png", jt0.class));
		rotateButton = new ImageActor(Game.getAssets().t("btn_rotate.png", jt0.class));
		
		moveToTopButton = new ImageActor(Game.getAssets().t("btn_movetotop.png", jt0.class));
		moveBottomButton = new ImageActor(Game.getAssets().t("btn_movetobottom.png", jt0.class));
		
		moveToTopButton.d0(48, 48);
		moveToTopButton.b0(sidebar.I() + (sidebar.H() / 2), moveToLabel.J() - (moveToLabel.x() + moveToTopButton.x() + 5));

		moveBottomButton.d0(48, 48);
		moveBottomButton.b0(moveToTopButton.I() + moveToTopButton.H() + 10, moveToTopButton.J());
		
		// Both move buttons were placed starting at the sidebar's middle, so shifting each left by
		// half the pair's span centres the pair. For example, two buttons 48 wide with a 10 gap
		// span 106, so each moves left 53.
		float moveToWidth = moveBottomButton.I() + moveBottomButton.H() - moveToTopButton.I();
		moveToTopButton.i0(moveToTopButton.I() - (moveToWidth / 2));
		moveBottomButton.i0(moveBottomButton.I() - (moveToWidth / 2));
		
		LabelActor editLabel = new LabelActor(qr.e.a("fonts/tahoma.fnt"));
		editLabel.setText("Edits");
		editLabel.label.p().l(0.7f);
		editLabel.b0(sidebar.I() + (sidebar.H() / 2) - (editLabel.H() / 2), moveToTopButton.J() - 15f);
		labels.put("Edits", editLabel);
		
		translateButton.d0(48, 48);
		translateButton.b0(sidebar.I() + (sidebar.H() / 2), editLabel.J() - (editLabel.x() + translateButton.x() + 5));
		
		sizeButton.d0(48, 48);
		sizeButton.b0(translateButton.I() + translateButton.H() + 10, translateButton.J());
		
		rotateButton.d0(48, 48);
		rotateButton.b0(sizeButton.I() + sizeButton.H() + 10, sizeButton.J());
		
		// Centres the three edit buttons in the same way. For example, three buttons 48 wide with
		// two gaps of 10 span 164, so each moves left 82.
		float sizeWidth = rotateButton.I() + rotateButton.H() - translateButton.I();
		translateButton.i0(translateButton.I() - (sizeWidth / 2));
		sizeButton.i0(sizeButton.I() - (sizeWidth / 2));
		rotateButton.i0(rotateButton.I() - (sizeWidth / 2));
		
		editButtons = new hs();
		editButtons.m0(moveToTopButton);
		editButtons.m0(moveBottomButton);
		editButtons.m0(translateButton);
		editButtons.m0(sizeButton);
		editButtons.m0(rotateButton);
		editButtons.g0(false);
		
		LabelActor soundsLabel = new LabelActor(qr.e.a("fonts/tahoma.fnt"));
		soundsLabel.setText("Sounds");
		soundsLabel.label.p().l(0.7f);
		soundsLabel.b0(sidebar.I() + (sidebar.H() / 2) - (soundsLabel.H() / 2), translateButton.J() - 15f);
		labels.put("Sounds", soundsLabel);
		
		// Builds three numbered sound buttons. The first sits at the sidebar's middle below
		// "Sounds", and each later one sits 10 to the right of its predecessor's background.
		soundButtons = new hs[3];
		soundPositions = new float[soundButtons.length][];
		hs soundButton;
		
		for (int i = 0; i < soundButtons.length; i++) {
			soundButton = new hs();
			if (i == 0) {
				r0 butBackground = new ImageActor(Game.getAssets().t("flat_btn_bg.png", jt0.class));
				butBackground.Y("selectSoundBg");
				butBackground.d0(48, 48);
				LabelActor butText = new LabelActor(qr.e.a("fonts/arial_black.fnt"));
				butText.Y("selectSoundText");
				butText.setText("1");
				butText.b0((butBackground.H() / 2) - (butText.H() / 2), butText.J() + (butBackground.x() / 2) + (butText.x() / 2));
				soundButton.m0(butBackground);
				soundButton.m0(butText);
				soundButton.b0(sidebar.I() + (sidebar.H() / 2), soundsLabel.J() - (soundsLabel.x() + butBackground.x() + 5));
			} else {
				r0 butBackground = new ImageActor(Game.getAssets().t("flat_btn_bg.png", jt0.class));
				butBackground.Y("selectSoundBg");
				butBackground.d0(48, 48);
				LabelActor butText = new LabelActor(qr.e.a("fonts/arial_black.fnt"));
				butText.Y("selectSoundText");
				butText.setText(String.valueOf(i + 1));
				butText.b0((butBackground.H() / 2) - (butText.H() / 2), butText.J() + (butBackground.x() / 2) + (butText.x() / 2));
				soundButton.m0(butBackground);
				soundButton.m0(butText);
				soundButton.b0(soundButtons[i-1].I() + soundButtons[i-1].v0("selectSoundBg").H() + 10, soundButtons[i-1].J());
			}
			soundButtons[i] = soundButton;
			// Stored so selectPiece can return the buttons here before centring them for a piece
			// with fewer sounds.
			soundPositions[i] = new float[] {soundButton.I(), soundButton.J()};
		}
		
		LabelActor volumeLabel = new LabelActor(qr.e.a("fonts/tahoma.fnt"));
		volumeLabel.setText("Volume");
		volumeLabel.label.p().l(0.7f);
		volumeLabel.b0(sidebar.I() + (sidebar.H() / 2) - (volumeLabel.H() / 2), soundButtons[0].J() - 15f);
		labels.put("Volume", volumeLabel);
		
		volumeSlider = new ScrollBar(new ImageActor(Game.getAssets().t("img_trackbar_bg.png", jt0.class)), new ImageActor(Game.getAssets().t("img_scrollbar.png", jt0.class)), touchInput);
		volumeSlider.setSize(sidebar.H() - 30, 10);
		volumeSlider.b0(sidebar.I() + (sidebar.H() / 2) - (volumeSlider.H() / 2), volumeLabel.J() - (volumeLabel.x() + volumeSlider.knob.x() + 5));
		
		saveLabel = new LabelActor(qr.e.a("fonts/tahoma.fnt"));
		saveLabel.label.p().l(0.85f);
		saveLabel.setText("Save");
		saveLabel.b0(viewport.j - saveLabel.H() - 20, titleBar.J() + (titleBar.x() / 2 + saveLabel.x() / 2));
		
		resetLabel = new LabelActor(qr.e.a("fonts/tahoma.fnt"));
		resetLabel.label.p().l(0.85f);
		resetLabel.setText("Reset");
		resetLabel.b0(viewport.j - resetLabel.H() - saveLabel.H() - 40, titleBar.J() + (titleBar.x() / 2 + resetLabel.x() / 2));
		
		exitLabel = new LabelActor(qr.e.a("fonts/tahoma.fnt"));
		exitLabel.label.p().l(0.85f);
		exitLabel.setText("< Exit (Not Saving)");
		
		// loadSounds must run before loadLevel, because loadLevel fetches each piece's sound from
		// soundsByName by its "soundid".
		loadPieces();
		loadSounds();
		loadLevel();
		layoutTrack();
		
		// Seeds touchPoints and startX/startY, so the first frame's deltas are measured from where
		// each pointer already is.
		for (int i = 0; i < 10; i++) {
			touchPoints[i] = new hz0();
			touchPoints[i].l(qr.d.h(i), qr.d.d(i), 0);
			viewport.b(touchPoints[i]);
			startX[i] = touchPoints[i].b;
			startY[i] = touchPoints[i].c;
		}
	}
	
	@Override
	public void dispose() {
		// Only pieces in displayOrder are disposed. After loadLevel that list holds every entry of
		// pieces.
		batch.a();
		for (DrumPiece piece: displayOrder) {
			piece.dispose();
		}
	}
	
	public hz0[] touchPoints = new hz0[10];
	public boolean[] justPressed = new boolean[10];
	public int[] pressFrames = new int[10];

	@Override
	public void render(float delta) {
		qr.g.glClearColor(0, 0, 0, 1);
		qr.g.glClear(16384);
		
		viewport.d();
		batch.J(viewport.f);
		
		// Converts each held pointer into viewport coordinates. On the first frame it is held,
		// startX/startY are set to the same point so no jump is applied.
		for (int i = 0; i < 10; i++) {
			if (qr.d.c(i)) {
				touchPoints[i].l(qr.d.h(i), qr.d.d(i), 0);
				viewport.b(touchPoints[i]);
				if (!touchDown[i]) {
					startX[i] = touchPoints[i].b;
					startY[i] = touchPoints[i].c;
				}
				touchDown[i] = true;
			} else {
				touchDown[i] = false;
			}
		}
		
		// pressFrames counts the consecutive frames a pointer is held, so justPressed is true only
		// on frame 1. An ignored pointer is released only when qr.d.c and touchInput.isDown both
		// report it up.
		for (int i = 0; i < 10; i++) {
			if (qr.d.c(i)) {
				pressFrames[i]++;
			} else {
				pressFrames[i] = 0;
				if (!touchInput.isDown(i)) {
					ignoreTouch[i] = false;
				}
			}
			justPressed[i] = false;
			if (pressFrames[i] == 1 && !ignoreTouch[i]) {
				justPressed[i] = true;
			}
		}
		
		touchInput.update();
		
		editButtons.g0(true);
		settingLabel.setText("Settings");
		trackPanel.g0(true);
		try {
			// Parked pieces are made visible every frame, which undoes the g0(false) that
			// loadLevel gives them.
			for (int i = 0; i < removedPieces.size(); i++) {
				removedPieces.get(i).g0(true);
			}
			// handleInput runs before clampTrack, so a strip drag is bounded in the same frame it
			// happens.
			handleInput();
			clampTrack();
			
			titleBar.b0(0, viewport.k - titleBar.x());
			settingLabel.label.p().m(0.8f, 0.8f);
			settingLabel.b0(viewport.j/2 - (settingLabel.H() / 2), titleBar.J() + titleBar.x() / 2 + settingLabel.x() / 2);
			exitLabel.b0(10, titleBar.J() + (titleBar.x() / 2 - exitLabel.x() / 2) + exitLabel.x());
			
			selectLabel.b0(sidebar.I() + (sidebar.H() / 2) - (selectLabel.H() / 2), sidebar.J() + (sidebar.x() / 2) + (selectLabel.x() / 2));
			
			// Pulse the alpha of the selection outline
			if (selectFrame.M()) {
				// The alpha falls 0.02 per frame until it reaches 0.1, then rises 0.02 per frame
				// until it reaches 1. From 0.9 that takes 40 frames down and then 45 frames up.
				// Only one outline is shown at a time, so sharing flagSet is enough.
				if (!(selectFrame.v().d <= 0.1f) && !flagSet) {
					selectFrame.U(1, 1, 1, selectFrame.v().d - 0.02f);
				} else {
					flagSet = true;
				}
				
				if (!(selectFrame.v().d >= 1) && flagSet) {
					selectFrame.U(1, 1, 1, selectFrame.v().d + 0.02f);
				} else {
					flagSet = false;
				}
			}
			
			if (selectRect.M()) {
				if (!(selectRect.v().d <= 0.1f) && !flagSet) {
					selectRect.U(1, 1, 1, selectRect.v().d - 0.02f);
				} else {
					flagSet = true;
				}
				
				if (!(selectRect.v().d >= 1) && flagSet) {
					selectRect.U(1, 1, 1, selectRect.v().d + 0.02f);
				} else {
					flagSet = false;
				}
			}
			
			settingLabel.i0(viewport.j/2 - (settingLabel.H() / 2));
			
			wallpaper.d0(viewport.j, viewport.k);
			wallpaper.b0(0, 0);
			
			// Runs after handleInput, so a TouchSelector pick sees this frame's selection and
			// order.
			updateTouchState();
			
			drawScene();
			
			// Saves this frame's positions as the next frame's starting point, which makes every
			// drag delta a single frame's movement.
			for (int i = 0; i < 10; i++) {
				startX[i] = touchPoints[i].b;
				startY[i] = touchPoints[i].c;
			}
		} catch (Exception e) {
			// Any exception is printed and the rest of the frame is skipped, drawScene included.
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the wallpaper, then the pieces in displayOrder, then the strip and sidebar over them.
	 * The parked pieces are drawn again after the strip so they appear above it, followed by the
	 * outlines and all controls.
	 */
	public void drawScene() {
		batch.E();
	
		wallpaper.r(batch, 1);
		
		for (int i = 0; i < displayOrder.size(); i++) {
			if (displayOrder.get(i).M()) {
				displayOrder.get(i).r(this.batch, 1);
			}
		}
		
		if (trackPanel.M()) {
			trackPanel.r(this.batch, 1);
		}
		
		if (sidebar.M()) {
			sidebar.r(this.batch, 1);
		}
		
		for (int i = 0; i < removedPieces.size(); i++) {
			if (removedPieces.get(i).M()) {
				removedPieces.get(i).r(this.batch, 1);
			}
		}
		
		if (selectFrame.M()) {
			selectFrame.r(this.batch, 1);
		}
		
		if (selectRect.M()) {
			selectRect.r(this.batch, 1);
		}
		
		if (removeButton.M()) {
			removeButton.r(this.batch, 1);
		}
		
		titleBar.r(this.batch, 1);
		
		if (settingLabel.M()) {
			settingLabel.r(this.batch, 1);
		}
		
		if (selectLabel.M()) {
			selectLabel.r(this.batch, 1);
		}
		
		if (editButtons.M()) {
			editButtons.r(batch, 1);
		}
		
		if (saveLabel.M()) {
			saveLabel.r(batch, 1);
		}
		
		if (resetLabel.M()) {
			resetLabel.r(batch, 1);
		}
		
		if (volumeSlider.M()) {
			volumeSlider.r(batch, 1);
		}
		
		if (addButton.M()) {
			addButton.r(this.batch, 1);
		}
		
		if (exitLabel.M()) {
			exitLabel.r(batch, 1);
		}
		
		for (hs soundButton: soundButtons) {
			if (soundButton.M()) soundButton.r(batch, 1);
		}
		
		if (labels.get("Move To").M()) {
			labels.get("Move To").r(batch, 1);
		}
		if (labels.get("Edits").M()) {
			labels.get("Edits").r(batch, 1);
		}
		if (labels.get("Sounds").M()) {
			labels.get("Sounds").r(batch, 1);
		}
		if (labels.get("Volume").M()) {
			labels.get("Volume").r(batch, 1);
		}
		
		batch.e();
	}
	
	/**
	 * Moves piece to the last slot of displayOrder and shifts the entries after it down one. For
	 * example, [A,B,C,D] with B gives [A,C,D,B]. If piece is not in the list, only the last entry
	 * is overwritten with it.
	 */
	public void bringToFront(DrumPiece piece) {
		int replacePosition = displayOrder.size() - 1;
		
		for (int i = 0; i < displayOrder.size(); i++){
			if (displayOrder.get(i) == piece) {
				piece = displayOrder.get(i);
				replacePosition = i;
				break;
			}
		}
		
		for (int i = replacePosition; i < displayOrder.size() - 1; i++) {
			displayOrder.set(i, displayOrder.get(i + 1));
		}
		
		displayOrder.set(displayOrder.size() - 1, piece);
	}
	
	/**
	 * On a new selection, this resets the per-selection flags and works out whether the piece is
	 * parked. It then moves the sound buttons back to their stored spots and shifts them left by
	 * half the span of the buttons this piece can use. Buttons past its sound count are hidden.
	 * For example, with two sounds, the span runs from button 0 to the end of button 1's
	 * background.
	 */
	public void selectPiece(DrumPiece piece) {
		if (selected != piece) {
			changed = false;
			selectedRemoved = false;
			for (int i = 0; i < removedPieces.size(); i++) {
				if (removedPieces.get(i) == piece) {
					selectedRemoved = true;
					break;
				}
			}
			
			selected = piece;
			selected.Z(selected.H() / 2, selected.x() / 2);
			
			volumeSlider.g0(true);
			volumeSlider.setValue(selected.getVolume());
			for (int i = 0; i < soundPositions.length; i++) {
				soundButtons[i].b0(soundPositions[i][0], soundPositions[i][1]);
			}
			int numberOfSounds = soundsByName.get(selected.y()).size();
			float soundsWidth = soundButtons[numberOfSounds - 1].I() + soundButtons[numberOfSounds - 1].v0("selectSoundBg").H() - soundButtons[0].I();
			for (int i = 0; i < soundButtons.length; i++) {
				soundButtons[i].i0(soundButtons[i].I() - (soundsWidth / 2));
			}
			for (int i = 0; i < soundButtons.length; i++) {
				if (i < numberOfSounds) {
					soundButtons[i].g0(true);
				} else {
					soundButtons[i].g0(false);
				}
				// The current sound's button is shown at full alpha with a label scale of 1. The
				// others are shown at alpha 0.1 with a label scale of 0.5. handleInput repeats
				// this every frame.
				if (i != selected.getSoundId()) {
					if (soundButtons[i].w0().get(1).getClass() == LabelActor.class) {
						((LabelActor)(soundButtons[i].w0().get(1))).label.p().l(0.5f);
					}
					soundButtons[i].U(1, 1, 1, 0.1f);
				} else {
					soundButtons[i].U(1, 1, 1, 1f);
					if (soundButtons[i].w0().get(1).getClass() == LabelActor.class) {
						((LabelActor)(soundButtons[i].w0().get(1))).label.p().l(1f);
					}
				}
			}
			return;
		}
		// Selecting the same piece again only reapplies its origin.
		this.selected = piece;
		selected.Z(selected.H() / 2, selected.x() / 2);
	}
	
	/**
	 * Runs when the piece's J() + x()/2 reaches trackPanel.x(). A parked piece is taken off the
	 * strip, given its saved "size" back and moved to the top. Once the parked flag and qr.d.g()
	 * are both false, the piece switches to translate mode as a normal kit piece.
	 */
	public void deleteIfDropped() {
		if (selected.J() + selected.x() / 2 >= trackPanel.x()) {
			for (int i = 0; i < removedPieces.size(); i++) {
				if (selected == removedPieces.get(i)) {
					selected.setScale(levelJson.o(selected.y()).r("size"));
					bringToFront(selected);
					removedPieces.remove(i);
					changed = true;
					break; 
				}
			}
			if (!qr.d.g() && selectedRemoved) {
				mode = 1;
				selectedRemoved = false;
				changed = false;
			}
		}
	}
	
	/**
	 * Shows the new screen, pauses any music and disposes the screen that was active before the
	 * switch.
	 */
	public void changeScreen(GameScreen screen) {
		GameScreen prevScreen = this.game.getScreen();
		this.game.setScreen(screen);
		if (this.game.musicPlayer != null) {
			this.game.musicPlayer.setPaused(true);
		}
		if (prevScreen != null) {
			prevScreen.dispose();
		}
	}
	
	/**
	 * Builds displayOrder by "z-index". Each sweep over pieces appends any piece whose index
	 * equals the counter, so several pieces can join in one sweep when their list order matches.
	 * The loop expects the z-indexes to cover 0 to pieces.size()-1.
	 */
	public void loadPieces() {
		createPieces();
		displayOrder.clear();
		int on = 0;
		do {
			for (int j = 0; j < pieces.size(); j++) {
				if (levelJson.o(pieces.get(j).y()).t("z-index") == on) {
					displayOrder.add(pieces.get(j));
					on++;
				}
			}
		} while (on < pieces.size());
	}
	
	/**
	 * Creates the 18 pieces with fixed ids and labels "1" to "18". The final order of pieces is
	 * the order loadLevel and loadSounds walk.
	 */
	public void createPieces() {
		ImageActor bassDrumAct = new ImageActor(Game.getAssets().t("bass_drum.png", jt0.class));
		bassDrum = new DrumPiece(bassDrumAct);
		bassDrum.Y("bass_drum");
		bassDrum.setLabel("1");
		
		ImageActor bassDrum2Act = new ImageActor(Game.getAssets().t("bass_drum2.png", jt0.class));
		bassDrum2 = new DrumPiece(bassDrum2Act);
		bassDrum2.Y("bass_drum2");
		bassDrum2.setLabel("2");
		
		ImageActor snareAct = new ImageActor(Game.getAssets().t("snare.png", jt0.class));
		snare = new DrumPiece(snareAct);
		snare.Y("snare");
		snare.setLabel("3");
		
		ImageActor rimshotAct = new ImageActor(Game.getAssets().t("rimshot.png", jt0.class));
		rimshot = new DrumPiece(rimshotAct);
		rimshot.Y("rimshot");
		rimshot.setLabel("4");
		
		ImageActor hiTomAct = new ImageActor(Game.getAssets().t("hi_tom.png", jt0.class));
		hiTom = new DrumPiece(hiTomAct);
		hiTom.Y("hi_tom");
		hiTom.setLabel("5");
		
		ImageActor midTomAct = new ImageActor(Game.getAssets().t("mid_tom.png", jt0.class));
		midTom = new DrumPiece(midTomAct);
		midTom.Y("mid_tom");
		midTom.setLabel("6");
		
		ImageActor lowTomAct = new ImageActor(Game.getAssets().t("low_tom.png", jt0.class));
		lowTom = new DrumPiece(lowTomAct);
		lowTom.Y("low_tom");
		lowTom.setLabel("7");
		
		ImageActor floorTomAct = new ImageActor(Game.getAssets().t("floor_tom.png", jt0.class));
		floorTom = new DrumPiece(floorTomAct);
		floorTom.Y("floor_tom");
		floorTom.setLabel("8");
		
		ImageActor openHatAct = new ImageActor(Game.getAssets().t("open_hh.png", jt0.class));
		openHat = new DrumPiece(openHatAct);
		openHat.Y("open_hh");
		openHat.setLabel("9");
		
		ImageActor closeHatAct = new ImageActor(Game.getAssets().t("close_hh.png", jt0.class));
		closeHat = new DrumPiece(closeHatAct);
		closeHat.Y("close_hh");
		closeHat.setLabel("10");
		
		ImageActor crash1Act = new ImageActor(Game.getAssets().t("crash1.png", jt0.class));
		crash1 = new DrumPiece(crash1Act);
		crash1.Y("crash1");
		crash1.setLabel("11");
		
		ImageActor crash2Act = new ImageActor(Game.getAssets().t("crash2.png", jt0.class));
		crash2 = new DrumPiece(crash2Act);
		crash2.Y("crash2");
		crash2.setLabel("12");
		
		ImageActor splashAct = new ImageActor(Game.getAssets().t("splash.png", jt0.class));
		splash = new DrumPiece(splashAct);
		splash.Y("splash");
		splash.setLabel("13");
		
		ImageActor rideAct = new ImageActor(Game.getAssets().t("ride.png", jt0.class));
		ride = new DrumPiece(rideAct);
		ride.Y("ride");
		ride.setLabel("14");
		
		ImageActor chinaAct = new ImageActor(Game.getAssets().t("china.png", jt0.class));
		china = new DrumPiece(chinaAct);
		china.Y("china");
		china.setLabel("15");
		
		ImageActor cowbellAct = new ImageActor(Game.getAssets().t("cowbell.png", jt0.class));
		cowbell = new DrumPiece(cowbellAct);
		cowbell.Y("cowbell");
		cowbell.setLabel("16");
		
		ImageActor tambourineAct = new ImageActor(Game.getAssets().t("tambourine.png", jt0.class));
		tambourine = new DrumPiece(tambourineAct);
		tambourine.Y("tambourine");
		tambourine.setLabel("17");
		
		ImageActor stickAct = new ImageActor(Game.getAssets().t("stick.png", jt0.class));
		stick = new DrumPiece(stickAct);
		stick.Y("stick");
		stick.setLabel("18");
		
		pieces.clear();
		pieces.add(bassDrum);
		pieces.add(bassDrum2);
		pieces.add(snare);
		pieces.add(rimshot);
		pieces.add(hiTom);
		pieces.add(midTom);
		pieces.add(lowTom);
		pieces.add(floorTom);
		pieces.add(openHat);
		pieces.add(closeHat);
		pieces.add(crash1);
		pieces.add(crash2);
		pieces.add(splash);
		pieces.add(ride);
		pieces.add(china);
		pieces.add(cowbell);
		pieces.add(tambourine);
		pieces.add(stick);
	}
	
	/**
	 * Returns the first file whose n() matches pattern as a whole-string Java regex, or null if
	 * none match. The "." before wav in callers' patterns matches any character.
	 */
	public dn findFileMatching(dn[] list, String pattern) {
		for (dn file: list) {
			if (file.n().matches(pattern)) {
				return file;
			}
		}
		return null;
	}
	
	/**
	 * While touchInput.isOver(trackPanel), the strip follows the pointer at the offset captured on
	 * the first frame, and the parked pieces are re-laid from its new x. The offset is retaken
	 * once the pointer is no longer both qr.d.g() and over the strip.
	 */
	public void clampTrack() {
		hz0 mouse = new hz0();
		mouse.l(qr.d.i(), qr.d.k(), 0);
		viewport.b(mouse);
		
		cursorX = trackPanel.I();
		
		if (touchInput.isOver(trackPanel)) {
			if (!offsetSet2) {
				dragOffset = trackPanel.I() - mouse.b;
				offsetSet2 = true;
			}
			trackPanel.i0(mouse.b + dragOffset);
			for (int i = 0; i < removedPieces.size(); i++) {
				removedPieces.get(i).i0(cursorX);
				cursorX += removedPieces.get(i).getScaledWidth();
			}
		}
		if (!(qr.d.g() && touchInput.isOver(trackPanel))) {
			offsetSet2 = false;
		}
		
		// Keeps I() between viewport.j - H() and 0. For example, with H() at 1400 and viewport.j
		// at 1000, I() stays within -400 to 0.
		if (trackPanel.I() > 0) trackPanel.i0(0);
		if (trackPanel.I() + trackPanel.H() < viewport.j) trackPanel.i0(-trackPanel.H() + viewport.j);
	}
	
	/**
	 * For each piece, loads name_0.wav, name_1.wav and so on from sounds/ and stops at the first
	 * missing index. A gap therefore hides every later file, and each list position equals its
	 * soundid.
	 */
	public void loadSounds() {
		dn[] soundsDir = qr.e.a("sounds/").l();
		soundsByName.clear();
		for (DrumPiece piece: pieces) {
			ArrayList<mo0> soundList = new ArrayList<mo0>();
			int i = 0;
			while (findFileMatching(soundsDir, piece.y() + "_" + String.valueOf(i) + ".wav") != null) {
				soundList.add(qr.c.a(findFileMatching(soundsDir, piece.y() + "_" + String.valueOf(i) + ".wav")));
				i++;
			}
			soundsByName.put(piece.y(), soundList);
		}
	}
	
	/**
	 * Scales every parked piece to 0.35 and lines them up from the strip's I(), centred in the
	 * strip's x() band. It then sets the strip to their total H() or to viewport.j, whichever is
	 * larger. For example, three pieces of H() 200 total 600, so viewport.j is used.
	 */
	public void layoutTrack() {
		cursorX = trackPanel.I();
		float widthCounter = 0;
		for (int i = 0; i < removedPieces.size(); i++) {
			removedPieces.get(i).setScale(0.35f);
			removedPieces.get(i).b0(cursorX, trackPanel.x() / 2 - removedPieces.get(i).x() / 2 + trackPanel.J());
			cursorX += removedPieces.get(i).H();
			widthCounter += removedPieces.get(i).H();
		}
		if (widthCounter > viewport.j) {
			trackPanel.h0(widthCounter);
		} else {
			trackPanel.h0(viewport.j);
		}
	}
	
	/**
	 * Applies each piece's saved size, position, rotation, volume, soundid and sound from
	 * levelJson. It then rebuilds displayOrder by "z-index" and parks pieces whose "visible" is
	 * false. Each parked piece is brought to the front in turn, so parked pieces end up last while
	 * keeping their relative order.
	 */
	public void loadLevel() {
		for (int i = 0; i < pieces.size(); i++) {
			pieces.get(i).setScale(levelJson.o(pieces.get(i).y()).r("size"));
			pieces.get(i).b0(levelJson.o(pieces.get(i).y()).r("x"), levelJson.o(pieces.get(i).y()).r("y"));
			pieces.get(i).c0(levelJson.o(pieces.get(i).y()).r("rotate"));
			pieces.get(i).setVolume(levelJson.o(pieces.get(i).y()).t("volume"));
			String nameVal = levelJson.o(pieces.get(i).y()).v("soundid");
			// "soundid" is stored as a string and also indexes soundsByName, so it must be below
			// that piece's sound count.
			pieces.get(i).setSoundId(Integer.parseInt(nameVal));
			pieces.get(i).setSound(soundsByName.get(pieces.get(i).y()).get(Integer.parseInt(nameVal)));
			pieces.get(i).U(1, 1, 1, 0.9f);
		}
		
		displayOrder.clear();
		removedPieces.clear();
		int on = 0;
		do {
			for (int j = 0; j < pieces.size(); j++) {
				if (levelJson.o(pieces.get(j).y()).t("z-index") == on) {
					boolean isOnTrack = levelJson.o(pieces.get(j).y()).p("visible");
					displayOrder.add(pieces.get(j));
					if (!isOnTrack) {
						removedPieces.add(pieces.get(j));
						pieces.get(j).g0(false);
					}
					on++;
				}
			}
		} while (on < pieces.size());
		
		for (int i = 0; i < removedPieces.size(); i++) {
			bringToFront(removedPieces.get(i));
		}
		
		// Adds the viewport.k - 480 shift that the save handler subtracts. This runs on every
		// call, so each piece's y is reset from JSON first.
		for (int i = 0; i < displayOrder.size(); i++) {
			displayOrder.get(i).b0(displayOrder.get(i).I(), displayOrder.get(i).J() + (viewport.k - 480));
		}
		layoutTrack();
	}
	
	public void handleInput() {
		
		// While the gesture pointer is up, the strip is re-laid every frame, which returns parked
		// pieces to scale 0.35 and their slots.
		if (!qr.d.c(pressedIndex)) {
			layoutTrack();
		}
		// For each held pointer not on the title bar, only the topmost hit in displayOrder is
		// considered. It is selected only when the pointer is not dragging and not ignored.
		if (!touchInput.isOn(titleBar)) {
			for (int i = 0; i < 10; i++) {
				if (touchInput.isDown(i)) {
					for (int j = displayOrder.size() - 1; j >= 0; j--) {
						if (touchInput.isPointerIn(displayOrder.get(j).getHitArea(), i)) {
							if (!touchInput.isDragging(i) && !ignoreTouch[i]) selectPiece(displayOrder.get(j));
							break;
						}
					}
				}
			}
		}
		
		if (selected == null) {
			selectLabel.g0(true);
			editButtons.g0(false);
			for (hs soundButton: soundButtons) soundButton.g0(false);
			volumeSlider.g0(false);
		} else {
			selectLabel.g0(false);
			editButtons.g0(true);
			volumeSlider.g0(true);
			
			// A parked selection dims every edit button. In an edit mode only the move buttons
			// stay at full alpha, and the mode's own button is brightened again below.
			if (selectedRemoved) {
				for (r0 act: editButtons.w0()) {
					act.U(1, 1, 1, 0.1f);
				}
			} else if (mode != 0) {
				for (r0 act: editButtons.w0()) {
					if (act != moveToTopButton && act != moveBottomButton) {
						act.U(1, 1, 1, 0.1f);
					} else {
						act.U(1, 1, 1, 1);
					}
				}
			} else {
				for (r0 act: editButtons.w0()) {
					act.U(1, 1, 1, 1);
				}
			}
		}
		
		labels.get("Move To").g0(editButtons.M());
		labels.get("Edits").g0(editButtons.M());
		labels.get("Sounds").g0(soundButtons[0].M());
		labels.get("Volume").g0(volumeSlider.M());
		
		exitLabel.g0(true);
		saveLabel.g0(true);
		resetLabel.g0(true);
		
		// Discards edits by reparsing the file from disk and reloading it before switching to
		// DrumGameScreen.
		if (touchInput.clicked(exitLabel.getHitArea())) {
			gameDataFile = qr.e.f(dataPath);
			this.levelJson = new nz().a(qr.e.f(dataPath));
			loadLevel();
			game.screen = new DrumGameScreen(game);
			changeScreen(game.screen);
			mode = 0;
			selected = null;
		}
		
		// Restore the saved layout from the backup file
		if (touchInput.clicked(resetLabel.getHitArea())) {
			String path;
			if (qr.a.getType() == k4.a.Android) {
				path = "assets/files/";
			} else {
				path = "files/";
			}
			if (!qr.e.f(dataPath).g()) {
				qr.e.f(dataPath).e();
			}
			dn mainData = qr.e.f(path + "game_data.json");
			dn backupData = qr.e.f(path + "game_data_backup.json");
			backupData.d(mainData);
			this.levelJson = new nz().a(qr.e.f(dataPath));
			loadLevel();
			game.screen = new DrumGameScreen(game);
			changeScreen(game.screen);
			mode = 0;
			selected = null;
		}
		
		// Reparses the file and then writes every piece back as strings. Parked pieces only get
		// "visible" false, so their old coordinates stay on disk. "z-index" becomes the list
		// position, so the next loadPieces and loadLevel rebuild this exact order. The file is
		// then reread, reloaded and the screen switched.
		if (touchInput.clicked(saveLabel.getHitArea())) {
			gameDataFile = qr.e.f(dataPath);
			this.levelJson = new nz().a(qr.e.f(dataPath));
			for (int j = 0; j < displayOrder.size(); j++) {
				boolean visible = true;
				for (int k = 0; k < removedPieces.size(); k++) {
					if (removedPieces.get(k) == displayOrder.get(j)) {
						visible = false;
					}
				}
				if (visible) {
					levelJson.o(displayOrder.get(j).y()).o("x").S(String.valueOf(displayOrder.get(j).I()));
					levelJson.o(displayOrder.get(j).y()).o("y").S(String.valueOf(displayOrder.get(j).J() - (viewport.k - 480)));
					levelJson.o(displayOrder.get(j).y()).o("size").S(String.valueOf(displayOrder.get(j).getScale()));
					levelJson.o(displayOrder.get(j).y()).o("rotate").S(String.valueOf(displayOrder.get(j).C()));
					levelJson.o(displayOrder.get(j).y()).o("volume").S(String.valueOf(displayOrder.get(j).getVolume()));
					levelJson.o(displayOrder.get(j).y()).o("soundid").S(String.valueOf(displayOrder.get(j).getSoundId()));
					levelJson.o(displayOrder.get(j).y()).o("visible").S(String.valueOf(true));
				} else {
					levelJson.o(displayOrder.get(j).y()).o("visible").S(String.valueOf(false));
				}
				levelJson.o(displayOrder.get(j).y()).o("z-index").S(String.valueOf(j));
			}
			gameDataFile.D(levelJson.toString(), false);
			gameDataFile = qr.e.f(dataPath);
			this.levelJson = new nz().a(qr.e.f(dataPath));
			loadLevel();
			game.screen = new DrumGameScreen(game);
			changeScreen(game.screen);
			mode = 0;
			selected = null;
		}
		
		removeButton.g0(false);
		
		// Copies the selected piece's size, origin, rotation and position onto whichever outline
		// applies, so the highlight follows it every frame.
		if (selected != null) {
			boolean ignoreSelectRect = false;
			for (String id: specialIds) {
				if (selected.y() == id) {
					ignoreSelectRect = true;
				}
			}
			selectFrame.g0(false);
			selectRect.g0(false);
			if (!ignoreSelectRect) {
				selectFrame.g0(true);
				selectFrame.d0(selected.H(), selected.x());
				selectFrame.Z(selected.z(), selected.A());
				selectFrame.c0(selected.C());
				selectFrame.b0(selected.I(), selected.J());
			} else {
				selectRect.g0(true);
				selectRect.d0(selected.H(), selected.x());
				selectRect.Z(selected.z(), selected.A());
				selectRect.c0(selected.C());
				selectRect.b0(selected.I(), selected.J());
			}
			// A new press on the parked piece starts a drag with that pointer, and releasing it
			// ends the drag. While dragging, the piece moves by the per-frame pointer delta. After
			// changed is set it is clamped between the strip, the title bar, the left edge and the
			// sidebar.
			if (selectedRemoved) {
				for (int i = 0; i < 10; i++) {
					if (justPressed[i]) {
						if (touchInput.isPointerOn(selected, i)) {
				    		draggingRemoved = true;
				    		pressedIndex = i;
				        	break;
				        }
					}
				}
				if (draggingRemoved && !qr.d.c(pressedIndex)) {
	    			draggingRemoved = false;
				}
				if (draggingRemoved) {
			        selected.b0(selected.getBaseX() + (touchPoints[pressedIndex].b - startX[pressedIndex]), selected.getBaseY() + (touchPoints[pressedIndex].c - startY[pressedIndex]));
				}
				if (changed) {
					if (selected.J() + selected.x() / 2 > titleBar.J()) {
		        		selected.j0(titleBar.J() - selected.x() / 2);
					}
					if (selected.J() + selected.x() / 2 < trackPanel.x()) {
		        		selected.j0(trackPanel.x() - selected.x() / 2);
					}
					if (selected.I() + selected.x() / 2 < 0) {
		        		selected.i0(0 - selected.x() / 2);
					}
					if (selected.I() + selected.x() / 2 > sidebar.I()) {
		        		selected.i0(sidebar.I() - selected.x() / 2);
					}
				}
			} else {
				removeButton.g0(true);
			}
			// Releasing the gesture pointer ends both the size and move/rotate gestures, so the
			// next press starts fresh.
			if (!qr.d.c(pressedIndex)) {
				scaling = false;
		    	rotating = false;
			}
	    	// Only the first new press landing outside the title bar, sidebar and strip starts a
	    	// gesture, and it records which pointer to follow.
	    	for (int i = 0; i < 10; i++) {
				if (justPressed[i]) {
					if (!rotating && 
					(!touchInput.isPointerOn(titleBar, i)) && 
					(!touchInput.isPointerOn(sidebar, i)) &&
					(!touchInput.isPointerOn(trackPanel, i))) {
			    		rotating = true;
			    		pressedIndex = i;
			        	break;
		        	}
				}
			}
			if (!selectedRemoved) {
				if (mode == 1) {
					translateButton.U(1, 1, 1, 1);
					// Moves the piece by the frame's pointer delta and then applies the same four
					// bounds used for a dragged parked piece.
					if (rotating && qr.d.c(pressedIndex)) {
						selected.b0(selected.getBaseX() + (touchPoints[pressedIndex].b - startX[pressedIndex]), selected.getBaseY() + (touchPoints[pressedIndex].c - startY[pressedIndex]));
						if (!selectedRemoved) {
							if (selected.J() + selected.x() / 2 > titleBar.J()) {
				        		selected.j0(titleBar.J() - selected.x() / 2);
	    					}
	    					if (selected.J() + selected.x() / 2 < trackPanel.x()) {
				        		selected.j0(trackPanel.x() - selected.x() / 2);
	    					}
	    					if (selected.I() + selected.x() / 2 < 0) {
				        		selected.i0(0 - selected.x() / 2);
	    					}
	    					if (selected.I() + selected.x() / 2 > sidebar.I()) {
				        		selected.i0(sidebar.I() - selected.x() / 2);
	    					}
						}
					}
				} else if (mode == 2) {
					sizeButton.U(1, 1, 1, 1);
					if (rotating) {
						float prevWidth = selected.H();
						float prevHeight = selected.x();
    					float midpointX = (selected.I() + selected.z());
    					float midpointY = (selected.J() + selected.A());
    					float midDistance = (float) Math.sqrt((touchPoints[pressedIndex].b - midpointX) * (touchPoints[pressedIndex].b - midpointX) + (touchPoints[pressedIndex].c - midpointY) * (touchPoints[pressedIndex].c - midpointY));
    					// distance is measured from the pointer to the piece's origin point. The
    					// starting scale and distance are taken on the first frame qr.d.g() is
    					// true in the gesture.
    					if (!scaling && qr.d.g()) {
							startSize = selected.getScale();
							startDistance2 = midDistance;
							scaling = true;
						}
						if (qr.d.c(pressedIndex)) {
							// Simplifies to startSize + 2*startScale*(d - d0)/startWidth. For
							// example, startScale 1 and startWidth 200 with the pointer 50 farther
							// out adds 0.5. If d equals d0, the float division gives infinity and
							// the term is 0. The result is clamped to 0.3 to 1.2.
							selected.setScale(startSize + (startScale * 2 / (startWidth / (midDistance - startDistance2))));
							if (selected.getScale() > 1.2f) selected.setScale(1.2f);
							else if (selected.getScale() < 0.3f) selected.setScale(0.3f);
						}
						// Keep the piece centred while it is resized
						selected.b0(selected.I() - ((selected.H() - prevWidth) / 2), selected.J() - ((selected.x() - prevHeight) / 2));
					}
				} else if (mode == 3) {
					rotateButton.U(1, 1, 1, 1);
					if (rotating && qr.d.c(pressedIndex)) {
	    				// The angle is taken from atan2 of the negated offsets from the origin
	    				// point, with 3.141 used for pi. For example, a piece at 30 degrees with a
	    				// first angle of 90 gets an offset of -60, so an angle of 100 turns it to
	    				// 40.
	    				float adjacent = -(touchPoints[pressedIndex].b - (selected.I() + selected.z()));
	    				float opposite = -(touchPoints[pressedIndex].c - (selected.J() + selected.A()));
	    				float angle = -((float) Math.atan2(adjacent, opposite) * 180f / 3.141f);
	    				if (!rotationOffsetSet) {
	    					rotationOffset = selected.C() - angle;
	    					rotationOffsetSet = true;
	    				}
	    				selected.c0(rotationOffset + angle);
					}
					if (!qr.d.c(pressedIndex)) rotationOffsetSet = false;
				}
			}
			
			if (volumeSlider.isChanged()) {
				selected.setVolume(volumeSlider.getValue());
			}
			
			// Each hit box is the background child (child 0) offset by its group's position. A new
			// press inside one sets the sound id to that button's index, swaps in that sound and
			// plays it.
			int num = 0;
			for (hs soundButton: soundButtons) {
				r0 buttonBounds = new r0();
				buttonBounds.d0(soundButton.w0().get(0).H(), soundButton.w0().get(0).x());
				buttonBounds.b0(soundButton.I() + soundButton.w0().get(0).I(), soundButton.w0().get(0).J() + soundButton.J());
				for (int i = 0; i < 10; i++) {
					if (touchInput.isPointerInArea(buttonBounds, i) && justPressed[i]) {
						String soundIdString = String.valueOf(num);
                        selected.setSoundId(num);
                        selected.setSound(soundsByName.get(selected.y()).get(num));
                        selected.playSound();
                        break;
					}
				}
				if (num != selected.getSoundId()) {
					if (soundButton.w0().get(1).getClass() == LabelActor.class) {
						((LabelActor)(soundButton.w0().get(1))).label.p().l(0.5f);
					}
					soundButton.U(1, 1, 1, 0.1f);
				} else {
					soundButton.U(1, 1, 1, 1f);
					if (soundButton.w0().get(1).getClass() == LabelActor.class) {
						((LabelActor)(soundButton.w0().get(1))).label.p().l(1f);
					}
				}
				num++;
			}
			
			deleteIfDropped();
			// A new press on the remove button, away from the title bar, moves the piece to the
			// top of displayOrder and appends it to the strip. It also clears the selection, so
			// the rest of this frame sees null.
			for (int i = 0; i < 10; i++) {
				if (!selectedRemoved) {
		    		if (removeButton.M()) {
		    			if (touchInput.isPointerOn(removeButton, i) && justPressed[i] && !touchInput.isPointerOn(titleBar, i)) {
							bringToFront(selected);
							removedPieces.add(selected);
							selected = null;
				        	layoutTrack();
					        break;
		    			}
		    		}
				}
			}
		} else {
			settingLabel.g0(true);
			selectFrame.g0(false);
			selectRect.g0(false);
		}
		// Only the first pointer with a new press is examined, because the loop breaks after it.
		for (int i = 0; i < 10; i++) {
			if (justPressed[i]) {
				if (editButtons.M() && selected != null && !selectedRemoved) {
					boolean noReset = false;
					
					int previousMode = mode;
					
					// Pressing a mode button again leaves mode unchanged, and the noReset check
					// then sets it back to 0. For example, in mode 2 pressing size gives 2, then
					// 0.
					for (r0 act: editButtons.w0()) {
						if (touchInput.isHovered(act)) {
							if (act != moveToTopButton && act != moveBottomButton) {
								noReset = true;
								scaling = false;
							}
						}
					}
					// Re-fronting each parked piece after the selection keeps the strip pieces
					// last, above the moved piece.
					if (touchInput.isOver(moveToTopButton)) {
						bringToFront(selected);
						for (int i2 = 0; i2 < removedPieces.size(); i2++) {
							bringToFront(removedPieces.get(i2));
						}
					}
					if (touchInput.isOver(moveBottomButton)) {
	
						// Mirrors bringToFront: earlier entries shift up one and the selection
						// goes to index 0.
						DrumPiece bringToBack = selected;
	
						int replacePosition = 0;
						
						for (int i2 = 0; i2 < displayOrder.size(); i2++){
							if (displayOrder.get(i2) == selected) {
								bringToBack = displayOrder.get(i2);
								replacePosition = i2;
							}
						}
						
						for (int i2 = replacePosition; i2 > 0; i2--) {
							displayOrder.set(i2, displayOrder.get(i2 - 1));
						}
						
						displayOrder.set(0, bringToBack);
					}
					if (touchInput.isOver(translateButton)) {
						mode = 1;
					}
					if (touchInput.isOver(sizeButton)) {
						mode = 2;
						// Captured only when the size button is pressed, and used as the fixed
						// ratio for the whole size mode.
						startWidth = selected.H();
						startScale = selected.getScale();
					}
					if (touchInput.isOver(rotateButton)) {
						mode = 3;
					}
					if (noReset && previousMode == mode) mode = 0;
				}
				break;
			}
		}
	}
	
	/**
	 * Tracks each pointer's active flag and last raw position. A new press, or a large jump, hands
	 * the pointer to TouchSelector with displayOrder, unless it is on the title bar or remove
	 * button or is ignored.
	 */
	public void updateTouchState() {
		Integer zero = 0;
		for (int k = 0; k < 10; k++) {
			if (touchState.size() < 10) {
				ArrayList<Integer> idList = new ArrayList<Integer>();
				idList.add(0, zero);
				idList.add(1, zero);
				idList.add(2, zero);
				touchState.add(k, idList);
			}
		}
		for (int g = 0; g < 10; g++) {
			if (!qr.d.c(g)) {
				touchState.get(g).set(0, zero);
			}
		}
		for (int g = 0; g < 10; g++) {
			// The jump test compares against the previous frame's raw values. For example, a last
			// x of 300 and a new x of 390 exceeds 390 - 80 = 310, so the press is handled as new.
			if (qr.d.c(g)) {
				// New touch, or the pointer jumped more than 80 pixels since the last frame
				if (touchState.get(g).get(0) == 0 || touchState.get(g).get(1) < qr.d.h(g) - 80 || touchState.get(g).get(1) > qr.d.h(g) + 80 || touchState.get(g).get(2) < qr.d.d(g) - 80 || touchState.get(g).get(2) > qr.d.d(g) + 80) {
					boolean delete = !touchInput.isPointerOn(titleBar, g);
					if (touchInput.isPointerOn(removeButton, g)) delete = false;
					if (ignoreTouch[g]) delete = false;
					if (delete)
					TouchSelector.instance.select(touchInput, g, displayOrder, null, 0f);
				}
				touchState.get(g).set(0, 1);
			}
			if (!qr.d.c(g)) {
				touchState.get(g).set(0, zero);
			}
			// Stored every frame, including for released pointers, so the next press compares
			// against a fresh value.
			touchState.get(g).set(1, qr.d.h(g));
			touchState.get(g).set(2, qr.d.d(g));
		}
	}
	
	public boolean[] ignoreTouch = new boolean[10];
	
	/**
	 * Ignores all pointers until they are released, so a press carried over from the previous
	 * screen does not act here. Only position and volume are reloaded from the file, not size,
	 * rotation or sound. The position gets the same viewport.k - 480 shift as loadLevel.
	 */
	@Override
	public void show() {
		if (this.game.musicPlayer != null) {
			this.game.musicPlayer.setPaused(false);
		}
		for (int i = 0; i < 10; i++) ignoreTouch[i] = true;
		gameDataFile = qr.e.f(dataPath);
		this.levelJson = new nz().a(qr.e.f(dataPath));
		for (int i = 0; i < pieces.size(); i++) {
			pieces.get(i).b0(levelJson.o(pieces.get(i).y()).r("x"), levelJson.o(pieces.get(i).y()).r("y"));
			pieces.get(i).b0(pieces.get(i).I(), pieces.get(i).J() + (viewport.k - 480));
			pieces.get(i).setVolume(levelJson.o(pieces.get(i).y()).t("volume"));
		}
		layoutTrack();
		for (int i = 0; i < 10; i++) {
			justPressed[i] = false;
		}
		if (selected != null) volumeSlider.setValue(selected.getVolume());
	}

	@Override
	public void hide() {
		// Passes null to the same qr.d.f call that the constructor gave the stage to.
		qr.d.f(null);
	}
}

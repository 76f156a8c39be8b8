/*
 * Runs an editor for a drum-kit layout stored in a JSON data file. The user can select pieces and
 * then move, resize, rotate and reorder them, change their volume and sound variant, and park them
 * on a strip along the bottom or drag them back. The constructor builds the widgets and then calls
 * loadPieces, loadSounds, loadLevel and layoutTrack, in that order. Each render call refreshes
 * per-pointer arrays, then runs handleInput, clampTrack, updateTouchState and drawScene. All of
 * these share selected, mode, displayOrder and removedPieces. Saved y values are stored without
 * the viewport.height - 480 shift: loading adds it and saving subtracts it.
 */
package unnamed;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;

public class DrumEditorScreen extends BaseScreen {
	
	public Game game;
	public ScreenViewport viewport;
	public InputStage stage;
	public SpriteBatch batch;
	public TouchHelper touchInput;
	
	/**
	 * One entry per pointer, each holding three Integers: an active flag, the last raw x and the
	 * last raw y. updateTouchState grows it to ten entries on first use.
	 */
	public ArrayList<ArrayList<Integer>> touchState = new ArrayList<ArrayList<Integer>>();
	
	public String dataPath;
	
	public FileHandle gameDataFile;
	
	public JsonValue levelJson;
	
	public SpriteActor wallpaper;
	public SpriteActor titleBar;
	
	public LabelActor settingLabel;
	public LabelActor selectLabel;
	
	public SpriteActor addButton;
	public SpriteActor selectFrame;
	public SpriteActor selectRect;
	public SpriteActor trackPanel;
	public SpriteActor sidebar;
	public SpriteActor removeButton;
	
	public SpriteActor translateButton;
	public SpriteActor sizeButton;
	public SpriteActor rotateButton;
	public SpriteActor moveToTopButton;
	public SpriteActor moveBottomButton;
	public Stage editButtons;
	
	public SliderActor volumeSlider;
	
	public LabelActor saveLabel;
	public LabelActor resetLabel;
	public LabelActor exitLabel;
	
	/**
	 * One direction flag shared by both outline pulses in render: false means the alpha is falling
	 * and true means it is rising.
	 */
	public boolean alphaRising;
	
	/**
	 * Set by deleteIfDropped when a parked piece leaves the strip. While it is true, a dragged
	 * parked piece is kept inside the kit bounds. Every new selection clears it.
	 */
	public boolean leftTrack = false;
	public DrumPad selected;
	/**
	 * 0 means no edit, 1 translate, 2 size and 3 rotate. The edit buttons set it, and
	 * deleteIfDropped forces it to 1 after a parked piece is dropped.
	 */
	public int mode;
	
	/**
	 * The gap between trackPanel.getX() and the pointer x, taken on the first frame of a strip drag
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
	public ArrayList<DrumPad> displayOrder = new ArrayList<DrumPad>();
	
	/**
	 * Whether each pointer was held on the previous render pass. It lets render reset
	 * startX/startY on a fresh press, so the first delta is zero.
	 */
	public boolean[] touchDown = new boolean[10];
	public float startDistance;
	
	/**
	 * True while the selected piece is one of removedPieces. Edit buttons are dimmed and disabled
	 * and the remove button is hidden in that state.
	 */
	public boolean selectedRemoved = false;
	
	/**
	 * Pieces parked on the bottom strip. They stay in displayOrder as well and are kept at its end
	 * by the bringToFront calls.
	 */
	public ArrayList<DrumPad> removedPieces = new ArrayList<DrumPad>();
	/**
	 * A running x position used while laying pieces out left to right along the strip.
	 */
	public float cursorX = 0f;
	
	/**
	 * True once dragOffset has been taken for the current strip drag.
	 */
	public boolean dragOffsetSet;
	
	/**
	 * Maps piece name to its loaded sounds. The list index is the stored "soundid" and also the
	 * sound button index.
	 */
	public HashMap<String, ArrayList<SoundClip>> soundsByName = new HashMap<String, ArrayList<SoundClip>>();
	
	/**
	 * Set by the first new press outside the title bar, sidebar and strip while a piece is
	 * selected. It gates the move, size and rotate gestures alike.
	 */
	public boolean gestureStarted = false;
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
	public Stage[] soundButtons = new Stage[1];
	/**
	 * The unshifted position of each sound button. selectPiece restores these before recentring,
	 * so the shifts do not pile up.
	 */
	public float[][] soundPositions;
	
	public ArrayList<DrumPad> pieces = new ArrayList<DrumPad>();
	public DrumPad bassDrum, bassDrum2, snare, rimshot, hiTom, midTom, lowTom, floorTom, openHat, closeHat, crash1, crash2, splash, ride, china, cowbell, tambourine, stick;
	
	/**
	 * Ids compared with selected.getName() in handleInput to choose selectRect over selectFrame as the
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
		viewport = new ScreenViewport();
		viewport.setWorldSize(false, 1000, 600);
		stage = new InputStage(new StretchedBox(viewport.width, viewport.height));
		Engine.input.setInputProcessor(stage);
		this.specialIds[0] = "bass_drum";
		this.specialIds[1] = "bass_drum2";
		this.specialIds[2] = "cowbell";
		this.specialIds[3] = "stick";
		
		// The data file sits under assets/ on Android and directly under files/ elsewhere. The
		// reset handler repeats the same split.
		if (Engine.app.getType() == Application.ApplicationType.Android) {
			dataPath = "assets/files/game_data.json";
		} else {
			dataPath = "files/game_data.json";
		}
		
		batch = new SpriteBatch();
		touchInput = new TouchHelper(viewport);
		gameDataFile = Engine.files.local(dataPath);
		
		// Parsed from the same path as gameDataFile. The save handler writes through gameDataFile
		// and then reparses it here.
		this.levelJson = new JsonReader().parse(Engine.files.local(dataPath));
		
		wallpaper = new SpriteActor(Game.instance().get("wallpaper.png", Texture.class));
		
		titleBar = new SpriteActor(Game.instance().get("titlebar.png", Texture.class));
		titleBar.setSize(viewport.width, 70);
		titleBar.setPosition(0, viewport.height - titleBar.getHeight());
		titleBar.setColor(1, 1, 1, 0.9f);
		
		settingLabel = new LabelActor(Engine.files.internal("fonts/arial_black.fnt"));
		settingLabel.setText("Setting");
		
		selectLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
		selectLabel.style.getFont().setScale(0.8f);
		selectLabel.setText("Select Drums");
		
		addButton = new SpriteActor(Game.instance().get("btn_addOremove.png", Texture.class));
		addButton.setSize(55, 55);
		addButton.setPosition(viewport.width - addButton.getWidth() - 20, titleBar.getY() + (titleBar.getHeight() / 2 - addButton.getHeight() / 2));
		addButton.setVisible(false);
		
		selectFrame = new SpriteActor(Game.instance().get("img_select.png", Texture.class));
		selectRect = new SpriteActor(Game.instance().get("img_selectRect.png", Texture.class));
		
		trackPanel = new SpriteActor(Game.instance().get("titlebar.png", Texture.class));
		trackPanel.setSize(viewport.width, viewport.height - 480);
		trackPanel.setPosition(0, 0);
		trackPanel.setColor(1, 1, 1, 0.9f);
		
		sidebar = new SpriteActor(Game.instance().get("titlebar.png", Texture.class));
		sidebar.setSize(200, titleBar.getY() - trackPanel.getHeight());
		sidebar.setPosition(800, trackPanel.getHeight());
		
		removeButton = new SpriteActor(Game.instance().get("btn_remove.png", Texture.class));
		removeButton.setSize(48, 48);
		removeButton.setVisible(false);
		removeButton.setPosition(sidebar.getX() + (sidebar.getWidth() / 2) - (removeButton.getWidth() / 2), sidebar.getY() + sidebar.getHeight() - (removeButton.getHeight() + 10f));
		
		LabelActor moveToLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
		moveToLabel.setText("Move To");
		moveToLabel.style.getFont().setScale(0.7f);
		moveToLabel.setPosition(sidebar.getX() + (sidebar.getWidth() / 2) - (moveToLabel.getWidth() / 2), removeButton.getY() - 15f);
		labels.put("Move To", moveToLabel);
		
		translateButton = new SpriteActor(Game.instance().get("btn_translate.png", Texture.class));
		sizeButton = new SpriteActor(Game.instance().get("btn_size.png", Texture.class));
		rotateButton = new SpriteActor(Game.instance().get("btn_rotate.png", Texture.class));
		
		moveToTopButton = new SpriteActor(Game.instance().get("btn_movetotop.png", Texture.class));
		moveBottomButton = new SpriteActor(Game.instance().get("btn_movetobottom.png", Texture.class));
		
		moveToTopButton.setSize(48, 48);
		moveToTopButton.setPosition(sidebar.getX() + (sidebar.getWidth() / 2), moveToLabel.getY() - (moveToLabel.getHeight() + moveToTopButton.getHeight() + 5));

		moveBottomButton.setSize(48, 48);
		moveBottomButton.setPosition(moveToTopButton.getX() + moveToTopButton.getWidth() + 10, moveToTopButton.getY());
		
		// Both move buttons were placed starting at the sidebar's middle, so shifting each left by
		// half the pair's span centres the pair. For example, two buttons 48 wide with a 10 gap
		// span 106, so each moves left 53.
		float moveToWidth = moveBottomButton.getX() + moveBottomButton.getWidth() - moveToTopButton.getX();
		moveToTopButton.setX(moveToTopButton.getX() - (moveToWidth / 2));
		moveBottomButton.setX(moveBottomButton.getX() - (moveToWidth / 2));
		
		LabelActor editLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
		editLabel.setText("Edits");
		editLabel.style.getFont().setScale(0.7f);
		editLabel.setPosition(sidebar.getX() + (sidebar.getWidth() / 2) - (editLabel.getWidth() / 2), moveToTopButton.getY() - 15f);
		labels.put("Edits", editLabel);
		
		translateButton.setSize(48, 48);
		translateButton.setPosition(sidebar.getX() + (sidebar.getWidth() / 2), editLabel.getY() - (editLabel.getHeight() + translateButton.getHeight() + 5));
		
		sizeButton.setSize(48, 48);
		sizeButton.setPosition(translateButton.getX() + translateButton.getWidth() + 10, translateButton.getY());
		
		rotateButton.setSize(48, 48);
		rotateButton.setPosition(sizeButton.getX() + sizeButton.getWidth() + 10, sizeButton.getY());
		
		// Centres the three edit buttons in the same way. For example, three buttons 48 wide with
		// two gaps of 10 span 164, so each moves left 82.
		float sizeWidth = rotateButton.getX() + rotateButton.getWidth() - translateButton.getX();
		translateButton.setX(translateButton.getX() - (sizeWidth / 2));
		sizeButton.setX(sizeButton.getX() - (sizeWidth / 2));
		rotateButton.setX(rotateButton.getX() - (sizeWidth / 2));
		
		editButtons = new Stage();
		editButtons.addActor(moveToTopButton);
		editButtons.addActor(moveBottomButton);
		editButtons.addActor(translateButton);
		editButtons.addActor(sizeButton);
		editButtons.addActor(rotateButton);
		editButtons.setVisible(false);
		
		LabelActor soundsLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
		soundsLabel.setText("Sounds");
		soundsLabel.style.getFont().setScale(0.7f);
		soundsLabel.setPosition(sidebar.getX() + (sidebar.getWidth() / 2) - (soundsLabel.getWidth() / 2), translateButton.getY() - 15f);
		labels.put("Sounds", soundsLabel);
		
		// Builds three numbered sound buttons. The first sits at the sidebar's middle below
		// "Sounds", and each later one sits 10 to the right of its predecessor's background.
		soundButtons = new Stage[3];
		soundPositions = new float[soundButtons.length][];
		Stage soundButton;
		
		for (int i = 0; i < soundButtons.length; i++) {
			soundButton = new Stage();
			if (i == 0) {
				Actor butBackground = new SpriteActor(Game.instance().get("flat_btn_bg.png", Texture.class));
				butBackground.setName("selectSoundBg");
				butBackground.setSize(48, 48);
				LabelActor butText = new LabelActor(Engine.files.internal("fonts/arial_black.fnt"));
				butText.setName("selectSoundText");
				butText.setText("1");
				butText.setPosition((butBackground.getWidth() / 2) - (butText.getWidth() / 2), butText.getY() + (butBackground.getHeight() / 2) + (butText.getHeight() / 2));
				soundButton.addActor(butBackground);
				soundButton.addActor(butText);
				soundButton.setPosition(sidebar.getX() + (sidebar.getWidth() / 2), soundsLabel.getY() - (soundsLabel.getHeight() + butBackground.getHeight() + 5));
			} else {
				Actor butBackground = new SpriteActor(Game.instance().get("flat_btn_bg.png", Texture.class));
				butBackground.setName("selectSoundBg");
				butBackground.setSize(48, 48);
				LabelActor butText = new LabelActor(Engine.files.internal("fonts/arial_black.fnt"));
				butText.setName("selectSoundText");
				butText.setText(String.valueOf(i + 1));
				butText.setPosition((butBackground.getWidth() / 2) - (butText.getWidth() / 2), butText.getY() + (butBackground.getHeight() / 2) + (butText.getHeight() / 2));
				soundButton.addActor(butBackground);
				soundButton.addActor(butText);
				soundButton.setPosition(soundButtons[i-1].getX() + soundButtons[i-1].findActor("selectSoundBg").getWidth() + 10, soundButtons[i-1].getY());
			}
			soundButtons[i] = soundButton;
			// Stored so selectPiece can return the buttons here before centring them for a piece
			// with fewer sounds.
			soundPositions[i] = new float[] {soundButton.getX(), soundButton.getY()};
		}
		
		LabelActor volumeLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
		volumeLabel.setText("Volume");
		volumeLabel.style.getFont().setScale(0.7f);
		volumeLabel.setPosition(sidebar.getX() + (sidebar.getWidth() / 2) - (volumeLabel.getWidth() / 2), soundButtons[0].getY() - 15f);
		labels.put("Volume", volumeLabel);
		
		volumeSlider = new SliderActor(new SpriteActor(Game.instance().get("img_trackbar_bg.png", Texture.class)), new SpriteActor(Game.instance().get("img_scrollbar.png", Texture.class)), touchInput);
		volumeSlider.setTrackSize(sidebar.getWidth() - 30, 10);
		volumeSlider.setPosition(sidebar.getX() + (sidebar.getWidth() / 2) - (volumeSlider.getWidth() / 2), volumeLabel.getY() - (volumeLabel.getHeight() + volumeSlider.knob.getHeight() + 5));
		
		saveLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
		saveLabel.style.getFont().setScale(0.85f);
		saveLabel.setText("Save");
		saveLabel.setPosition(viewport.width - saveLabel.getWidth() - 20, titleBar.getY() + (titleBar.getHeight() / 2 + saveLabel.getHeight() / 2));
		
		resetLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
		resetLabel.style.getFont().setScale(0.85f);
		resetLabel.setText("Reset");
		resetLabel.setPosition(viewport.width - resetLabel.getWidth() - saveLabel.getWidth() - 40, titleBar.getY() + (titleBar.getHeight() / 2 + resetLabel.getHeight() / 2));
		
		exitLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
		exitLabel.style.getFont().setScale(0.85f);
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
			touchPoints[i] = new Vector3();
			touchPoints[i].set(Engine.input.getX(i), Engine.input.getY(i), 0);
			viewport.unproject(touchPoints[i]);
			startX[i] = touchPoints[i].x;
			startY[i] = touchPoints[i].y;
		}
	}
	
	@Override
	public void dispose() {
		// After loadLevel displayOrder holds every entry of pieces. The sounds that no piece
		// holds are released through soundsByName.
		batch.dispose();
		for (DrumPad piece: displayOrder) {
			piece.dispose();
		}
		for (ArrayList<SoundClip> soundList: soundsByName.values()) {
			for (SoundClip sound: soundList) {
				sound.dispose();
			}
		}
	}
	
	public Vector3[] touchPoints = new Vector3[10];
	public boolean[] justPressed = new boolean[10];
	public int[] pressFrames = new int[10];

	@Override
	public void render(float delta) {
		Engine.graphics.glClearColor(0, 0, 0, 1);
		Engine.graphics.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		
		viewport.apply();
		batch.setProjectionMatrix(viewport.camera);
		
		// Converts each held pointer into viewport coordinates. On the first frame it is held,
		// startX/startY are set to the same point so no jump is applied.
		for (int i = 0; i < 10; i++) {
			if (Engine.input.isTouched(i)) {
				touchPoints[i].set(Engine.input.getX(i), Engine.input.getY(i), 0);
				viewport.unproject(touchPoints[i]);
				if (!touchDown[i]) {
					startX[i] = touchPoints[i].x;
					startY[i] = touchPoints[i].y;
				}
				touchDown[i] = true;
			} else {
				touchDown[i] = false;
			}
		}
		
		// pressFrames counts the consecutive frames a pointer is held, so justPressed is true only
		// on frame 1. An ignored pointer is released only when Engine.input.isTouched and
		// touchInput.isHeld both report it up.
		for (int i = 0; i < 10; i++) {
			if (Engine.input.isTouched(i)) {
				pressFrames[i]++;
			} else {
				pressFrames[i] = 0;
				if (!touchInput.isHeld(i)) {
					ignoreTouch[i] = false;
				}
			}
			justPressed[i] = false;
			if (pressFrames[i] == 1 && !ignoreTouch[i]) {
				justPressed[i] = true;
			}
		}
		
		touchInput.update();
		
		editButtons.setVisible(true);
		settingLabel.setText("Settings");
		trackPanel.setVisible(true);
		try {
			// Parked pieces are made visible every frame, which undoes the setVisible(false) that
			// loadLevel gives them.
			for (int i = 0; i < removedPieces.size(); i++) {
				removedPieces.get(i).setVisible(true);
			}
			// handleInput runs before clampTrack, so a strip drag is bounded in the same frame it
			// happens.
			handleInput();
			clampTrack();
			
			titleBar.setPosition(0, viewport.height - titleBar.getHeight());
			settingLabel.style.getFont().setScale(0.8f, 0.8f);
			settingLabel.setPosition(viewport.width/2 - (settingLabel.getWidth() / 2), titleBar.getY() + titleBar.getHeight() / 2 + settingLabel.getHeight() / 2);
			exitLabel.setPosition(10, titleBar.getY() + (titleBar.getHeight() / 2 - exitLabel.getHeight() / 2) + exitLabel.getHeight());
			
			selectLabel.setPosition(sidebar.getX() + (sidebar.getWidth() / 2) - (selectLabel.getWidth() / 2), sidebar.getY() + (sidebar.getHeight() / 2) + (selectLabel.getHeight() / 2));
			
			// Pulse the alpha of the selection outline
			if (selectFrame.isVisible()) {
				// The alpha falls 0.02 per frame until it reaches 0.1, then rises 0.02 per frame
				// until it reaches 1. From 0.9 that takes 40 frames down and then 45 frames up.
				// Only one outline is shown at a time, so sharing alphaRising is enough.
				if (!(selectFrame.getColor().a <= 0.1f) && !alphaRising) {
					selectFrame.setColor(1, 1, 1, selectFrame.getColor().a - 0.02f);
				} else {
					alphaRising = true;
				}
				
				if (!(selectFrame.getColor().a >= 1) && alphaRising) {
					selectFrame.setColor(1, 1, 1, selectFrame.getColor().a + 0.02f);
				} else {
					alphaRising = false;
				}
			}
			
			if (selectRect.isVisible()) {
				if (!(selectRect.getColor().a <= 0.1f) && !alphaRising) {
					selectRect.setColor(1, 1, 1, selectRect.getColor().a - 0.02f);
				} else {
					alphaRising = true;
				}
				
				if (!(selectRect.getColor().a >= 1) && alphaRising) {
					selectRect.setColor(1, 1, 1, selectRect.getColor().a + 0.02f);
				} else {
					alphaRising = false;
				}
			}
			
			settingLabel.setX(viewport.width/2 - (settingLabel.getWidth() / 2));
			
			wallpaper.setSize(viewport.width, viewport.height);
			wallpaper.setPosition(0, 0);
			
			// Runs after handleInput, so a PadFeedback pick sees this frame's selection and
			// order.
			updateTouchState();
			
			drawScene();
			
			// Saves this frame's positions as the next frame's starting point, which makes every
			// drag delta a single frame's movement.
			for (int i = 0; i < 10; i++) {
				startX[i] = touchPoints[i].x;
				startY[i] = touchPoints[i].y;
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
		batch.begin();
	
		wallpaper.draw(batch, 1);
		
		for (int i = 0; i < displayOrder.size(); i++) {
			if (displayOrder.get(i).isVisible()) {
				displayOrder.get(i).draw(this.batch, 1);
			}
		}
		
		if (trackPanel.isVisible()) {
			trackPanel.draw(this.batch, 1);
		}
		
		if (sidebar.isVisible()) {
			sidebar.draw(this.batch, 1);
		}
		
		for (int i = 0; i < removedPieces.size(); i++) {
			if (removedPieces.get(i).isVisible()) {
				removedPieces.get(i).draw(this.batch, 1);
			}
		}
		
		if (selectFrame.isVisible()) {
			selectFrame.draw(this.batch, 1);
		}
		
		if (selectRect.isVisible()) {
			selectRect.draw(this.batch, 1);
		}
		
		if (removeButton.isVisible()) {
			removeButton.draw(this.batch, 1);
		}
		
		titleBar.draw(this.batch, 1);
		
		if (settingLabel.isVisible()) {
			settingLabel.draw(this.batch, 1);
		}
		
		if (selectLabel.isVisible()) {
			selectLabel.draw(this.batch, 1);
		}
		
		if (editButtons.isVisible()) {
			editButtons.draw(batch, 1);
		}
		
		if (saveLabel.isVisible()) {
			saveLabel.draw(batch, 1);
		}
		
		if (resetLabel.isVisible()) {
			resetLabel.draw(batch, 1);
		}
		
		if (volumeSlider.isVisible()) {
			volumeSlider.draw(batch, 1);
		}
		
		if (addButton.isVisible()) {
			addButton.draw(this.batch, 1);
		}
		
		if (exitLabel.isVisible()) {
			exitLabel.draw(batch, 1);
		}
		
		for (Stage soundButton: soundButtons) {
			if (soundButton.isVisible()) soundButton.draw(batch, 1);
		}
		
		if (labels.get("Move To").isVisible()) {
			labels.get("Move To").draw(batch, 1);
		}
		if (labels.get("Edits").isVisible()) {
			labels.get("Edits").draw(batch, 1);
		}
		if (labels.get("Sounds").isVisible()) {
			labels.get("Sounds").draw(batch, 1);
		}
		if (labels.get("Volume").isVisible()) {
			labels.get("Volume").draw(batch, 1);
		}
		
		batch.end();
	}
	
	/**
	 * Moves piece to the last slot of displayOrder and shifts the entries after it down one. For
	 * example, [A,B,C,D] with B gives [A,C,D,B]. If piece is not in the list, only the last entry
	 * is overwritten with it.
	 */
	public void bringToFront(DrumPad piece) {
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
	public void selectPiece(DrumPad piece) {
		if (selected != piece) {
			leftTrack = false;
			selectedRemoved = false;
			for (int i = 0; i < removedPieces.size(); i++) {
				if (removedPieces.get(i) == piece) {
					selectedRemoved = true;
					break;
				}
			}
			
			selected = piece;
			selected.setOrigin(selected.getWidth() / 2, selected.getHeight() / 2);
			
			volumeSlider.setVisible(true);
			volumeSlider.setValue(selected.getVolume());
			for (int i = 0; i < soundPositions.length; i++) {
				soundButtons[i].setPosition(soundPositions[i][0], soundPositions[i][1]);
			}
			int numberOfSounds = soundsByName.get(selected.getName()).size();
			float soundsWidth = soundButtons[numberOfSounds - 1].getX() + soundButtons[numberOfSounds - 1].findActor("selectSoundBg").getWidth() - soundButtons[0].getX();
			for (int i = 0; i < soundButtons.length; i++) {
				soundButtons[i].setX(soundButtons[i].getX() - (soundsWidth / 2));
			}
			for (int i = 0; i < soundButtons.length; i++) {
				if (i < numberOfSounds) {
					soundButtons[i].setVisible(true);
				} else {
					soundButtons[i].setVisible(false);
				}
				// The current sound's button is shown at full alpha with a label scale of 1. The
				// others are shown at alpha 0.1 with a label scale of 0.5. handleInput repeats
				// this every frame.
				if (i != selected.getSoundId()) {
					if (soundButtons[i].getChildren().get(1).getClass() == LabelActor.class) {
						((LabelActor)(soundButtons[i].getChildren().get(1))).style.getFont().setScale(0.5f);
					}
					soundButtons[i].setColor(1, 1, 1, 0.1f);
				} else {
					soundButtons[i].setColor(1, 1, 1, 1f);
					if (soundButtons[i].getChildren().get(1).getClass() == LabelActor.class) {
						((LabelActor)(soundButtons[i].getChildren().get(1))).style.getFont().setScale(1f);
					}
				}
			}
			return;
		}
		// Selecting the same piece again only reapplies its origin.
		this.selected = piece;
		selected.setOrigin(selected.getWidth() / 2, selected.getHeight() / 2);
	}
	
	/**
	 * Runs when the piece's getY() + getHeight() / 2 reaches trackPanel.getHeight(). A parked piece
	 * is taken off the strip, given its saved "size" back and moved to the top. Once the parked flag
	 * and Engine.input.isTouched() are both false, the piece switches to translate mode as a normal
	 * kit piece.
	 */
	public void deleteIfDropped() {
		if (selected.getY() + selected.getHeight() / 2 >= trackPanel.getHeight()) {
			for (int i = 0; i < removedPieces.size(); i++) {
				if (selected == removedPieces.get(i)) {
					selected.setScale(levelJson.get(selected.getName()).getFloat("size"));
					bringToFront(selected);
					removedPieces.remove(i);
					leftTrack = true;
					break; 
				}
			}
			if (!Engine.input.isTouched() && selectedRemoved) {
				mode = 1;
				selectedRemoved = false;
				leftTrack = false;
			}
		}
	}
	
	/**
	 * Shows the new screen, pauses any music and disposes the screen that was active before the
	 * switch.
	 */
	public void changeScreen(Screen screen) {
		Screen prevScreen = this.game.getScreen();
		this.game.setScreen(screen);
		if (this.game.pauseMenu != null) {
			this.game.pauseMenu.setPaused(true);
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
		int zIndex = 0;
		do {
			for (int j = 0; j < pieces.size(); j++) {
				if (levelJson.get(pieces.get(j).getName()).getInt("z-index") == zIndex) {
					displayOrder.add(pieces.get(j));
					zIndex++;
				}
			}
		} while (zIndex < pieces.size());
	}
	
	/**
	 * Creates the 18 pieces with fixed ids and labels "1" to "18". The final order of pieces is
	 * the order loadLevel and loadSounds walk.
	 */
	public void createPieces() {
		bassDrum = new DrumPad(new SpriteActor(Game.instance().get("bass_drum.png", Texture.class)));
		bassDrum.setName("bass_drum");
		bassDrum.setNumber("1");
		
		bassDrum2 = new DrumPad(new SpriteActor(Game.instance().get("bass_drum2.png", Texture.class)));
		bassDrum2.setName("bass_drum2");
		bassDrum2.setNumber("2");
		
		snare = new DrumPad(new SpriteActor(Game.instance().get("snare.png", Texture.class)));
		snare.setName("snare");
		snare.setNumber("3");
		
		rimshot = new DrumPad(new SpriteActor(Game.instance().get("rimshot.png", Texture.class)));
		rimshot.setName("rimshot");
		rimshot.setNumber("4");
		
		hiTom = new DrumPad(new SpriteActor(Game.instance().get("hi_tom.png", Texture.class)));
		hiTom.setName("hi_tom");
		hiTom.setNumber("5");
		
		midTom = new DrumPad(new SpriteActor(Game.instance().get("mid_tom.png", Texture.class)));
		midTom.setName("mid_tom");
		midTom.setNumber("6");
		
		lowTom = new DrumPad(new SpriteActor(Game.instance().get("low_tom.png", Texture.class)));
		lowTom.setName("low_tom");
		lowTom.setNumber("7");
		
		floorTom = new DrumPad(new SpriteActor(Game.instance().get("floor_tom.png", Texture.class)));
		floorTom.setName("floor_tom");
		floorTom.setNumber("8");
		
		openHat = new DrumPad(new SpriteActor(Game.instance().get("open_hh.png", Texture.class)));
		openHat.setName("open_hh");
		openHat.setNumber("9");
		
		closeHat = new DrumPad(new SpriteActor(Game.instance().get("close_hh.png", Texture.class)));
		closeHat.setName("close_hh");
		closeHat.setNumber("10");
		
		crash1 = new DrumPad(new SpriteActor(Game.instance().get("crash1.png", Texture.class)));
		crash1.setName("crash1");
		crash1.setNumber("11");
		
		crash2 = new DrumPad(new SpriteActor(Game.instance().get("crash2.png", Texture.class)));
		crash2.setName("crash2");
		crash2.setNumber("12");
		
		splash = new DrumPad(new SpriteActor(Game.instance().get("splash.png", Texture.class)));
		splash.setName("splash");
		splash.setNumber("13");
		
		ride = new DrumPad(new SpriteActor(Game.instance().get("ride.png", Texture.class)));
		ride.setName("ride");
		ride.setNumber("14");
		
		china = new DrumPad(new SpriteActor(Game.instance().get("china.png", Texture.class)));
		china.setName("china");
		china.setNumber("15");
		
		cowbell = new DrumPad(new SpriteActor(Game.instance().get("cowbell.png", Texture.class)));
		cowbell.setName("cowbell");
		cowbell.setNumber("16");
		
		tambourine = new DrumPad(new SpriteActor(Game.instance().get("tambourine.png", Texture.class)));
		tambourine.setName("tambourine");
		tambourine.setNumber("17");
		
		stick = new DrumPad(new SpriteActor(Game.instance().get("stick.png", Texture.class)));
		stick.setName("stick");
		stick.setNumber("18");
		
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
	 * Returns the first file whose name() matches pattern as a whole-string Java regex, or null if
	 * none match. The "." before wav in callers' patterns matches any character.
	 */
	public FileHandle findFileMatching(FileHandle[] list, String pattern) {
		for (FileHandle file: list) {
			if (file.name().matches(pattern)) {
				return file;
			}
		}
		return null;
	}
	
	/**
	 * While touchInput.isOverAny(trackPanel), the strip follows the pointer at the offset captured on
	 * the first frame, and the parked pieces are re-laid from its new x. The offset is retaken
	 * once the pointer is no longer both Engine.input.isTouched() and over the strip.
	 */
	public void clampTrack() {
		Vector3 mouse = new Vector3();
		mouse.set(Engine.input.getX(), Engine.input.getY(), 0);
		viewport.unproject(mouse);
		
		if (touchInput.isOverAny(trackPanel)) {
			if (!dragOffsetSet) {
				dragOffset = trackPanel.getX() - mouse.x;
				dragOffsetSet = true;
			}
			trackPanel.setX(mouse.x + dragOffset);
		}
		if (!(Engine.input.isTouched() && touchInput.isOverAny(trackPanel))) {
			dragOffsetSet = false;
		}
		
		// Keeps getX() between viewport.width - getWidth() and 0. For example, with getWidth() at
		// 1400 and viewport.width at 1000, getX() stays within -400 to 0.
		if (trackPanel.getX() > 0) trackPanel.setX(0);
		if (trackPanel.getX() + trackPanel.getWidth() < viewport.width) trackPanel.setX(-trackPanel.getWidth() + viewport.width);
		
		cursorX = trackPanel.getX();
		
		if (touchInput.isOverAny(trackPanel)) {
			for (int i = 0; i < removedPieces.size(); i++) {
				removedPieces.get(i).setX(cursorX);
				cursorX += removedPieces.get(i).getScaledWidth();
			}
		}
	}
	
	/**
	 * For each piece, loads name_0.wav, name_1.wav and so on from sounds/ and stops at the first
	 * missing index. A gap therefore hides every later file, and each list position equals its
	 * soundid.
	 */
	public void loadSounds() {
		FileHandle[] soundsDir = Engine.files.internal("sounds/").list();
		soundsByName.clear();
		for (DrumPad piece: pieces) {
			ArrayList<SoundClip> soundList = new ArrayList<SoundClip>();
			int i = 0;
			while (findFileMatching(soundsDir, piece.getName() + "_" + String.valueOf(i) + ".wav") != null) {
				soundList.add(Engine.audio.newSound(findFileMatching(soundsDir, piece.getName() + "_" + String.valueOf(i) + ".wav")));
				i++;
			}
			soundsByName.put(piece.getName(), soundList);
		}
	}
	
	/**
	 * Scales every parked piece to 0.35 and lines them up from the strip's getX(), centred in the
	 * strip's getHeight() band. It then sets the strip to their total getWidth() or to
	 * viewport.width, whichever is larger. For example, three pieces of getWidth() 200 total 600,
	 * so viewport.width is used.
	 */
	public void layoutTrack() {
		cursorX = trackPanel.getX();
		float widthCounter = 0;
		for (int i = 0; i < removedPieces.size(); i++) {
			removedPieces.get(i).setScale(0.35f);
			removedPieces.get(i).setPosition(cursorX, trackPanel.getHeight() / 2 - removedPieces.get(i).getHeight() / 2 + trackPanel.getY());
			cursorX += removedPieces.get(i).getWidth();
			widthCounter += removedPieces.get(i).getWidth();
		}
		if (widthCounter > viewport.width) {
			trackPanel.setWidth(widthCounter);
		} else {
			trackPanel.setWidth(viewport.width);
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
			pieces.get(i).setScale(levelJson.get(pieces.get(i).getName()).getFloat("size"));
			pieces.get(i).setPosition(levelJson.get(pieces.get(i).getName()).getFloat("x"), levelJson.get(pieces.get(i).getName()).getFloat("y"));
			pieces.get(i).setRotation(levelJson.get(pieces.get(i).getName()).getFloat("rotate"));
			pieces.get(i).setVolume(levelJson.get(pieces.get(i).getName()).getInt("volume"));
			String soundId = levelJson.get(pieces.get(i).getName()).getString("soundid");
			// "soundid" is stored as a string and also indexes soundsByName, so it must be below
			// that piece's sound count.
			pieces.get(i).setSoundId(Integer.parseInt(soundId));
			pieces.get(i).setSounds(soundsByName.get(pieces.get(i).getName()).get(Integer.parseInt(soundId)));
			pieces.get(i).setColor(1, 1, 1, 0.9f);
		}
		
		displayOrder.clear();
		removedPieces.clear();
		int zIndex = 0;
		do {
			for (int j = 0; j < pieces.size(); j++) {
				if (levelJson.get(pieces.get(j).getName()).getInt("z-index") == zIndex) {
					boolean visible = levelJson.get(pieces.get(j).getName()).getBoolean("visible");
					displayOrder.add(pieces.get(j));
					if (!visible) {
						removedPieces.add(pieces.get(j));
						pieces.get(j).setVisible(false);
					}
					zIndex++;
				}
			}
		} while (zIndex < pieces.size());
		
		for (int i = 0; i < removedPieces.size(); i++) {
			bringToFront(removedPieces.get(i));
		}
		
		// Adds the viewport.height - 480 shift that the save handler subtracts. This runs on every
		// call, so each piece's y is reset from JSON first.
		for (int i = 0; i < displayOrder.size(); i++) {
			displayOrder.get(i).setPosition(displayOrder.get(i).getX(), displayOrder.get(i).getY() + (viewport.height - 480));
		}
		layoutTrack();
	}
	
	public void handleInput() {
		
		// While the gesture pointer is up, the strip is re-laid every frame, which returns parked
		// pieces to scale 0.35 and their slots.
		if (!Engine.input.isTouched(pressedIndex)) {
			layoutTrack();
		}
		// For each held pointer not on the title bar, only the topmost hit in displayOrder is
		// considered. It is selected only when the pointer is not dragging and not ignored.
		if (!touchInput.isOverAny(titleBar)) {
			for (int i = 0; i < 10; i++) {
				if (touchInput.isHeld(i)) {
					for (int j = displayOrder.size() - 1; j >= 0; j--) {
						if (touchInput.isHit(displayOrder.get(j).getHitArea(), i)) {
							if (!touchInput.isDragging(i) && !ignoreTouch[i]) selectPiece(displayOrder.get(j));
							break;
						}
					}
				}
			}
		}
		
		if (selected == null) {
			selectLabel.setVisible(true);
			editButtons.setVisible(false);
			for (Stage soundButton: soundButtons) soundButton.setVisible(false);
			volumeSlider.setVisible(false);
		} else {
			selectLabel.setVisible(false);
			editButtons.setVisible(true);
			volumeSlider.setVisible(true);
			
			// A parked selection dims every edit button. In an edit mode only the move buttons
			// stay at full alpha, and the mode's own button is brightened again below.
			if (selectedRemoved) {
				for (Actor act: editButtons.getChildren()) {
					act.setColor(1, 1, 1, 0.1f);
				}
			} else if (mode != 0) {
				for (Actor act: editButtons.getChildren()) {
					if (act != moveToTopButton && act != moveBottomButton) {
						act.setColor(1, 1, 1, 0.1f);
					} else {
						act.setColor(1, 1, 1, 1);
					}
				}
			} else {
				for (Actor act: editButtons.getChildren()) {
					act.setColor(1, 1, 1, 1);
				}
			}
		}
		
		labels.get("Move To").setVisible(editButtons.isVisible());
		labels.get("Edits").setVisible(editButtons.isVisible());
		labels.get("Sounds").setVisible(soundButtons[0].isVisible());
		labels.get("Volume").setVisible(volumeSlider.isVisible());
		
		exitLabel.setVisible(true);
		saveLabel.setVisible(true);
		resetLabel.setVisible(true);
		
		// Discards edits by reparsing the file from disk and reloading it before switching to
		// DrumGameScreen.
		if (touchInput.clicked(exitLabel.getHitArea())) {
			gameDataFile = Engine.files.local(dataPath);
			this.levelJson = new JsonReader().parse(Engine.files.local(dataPath));
			loadLevel();
			game.screen = new DrumGameScreen(game);
			changeScreen(game.screen);
			mode = 0;
			selected = null;
		}
		
		// Restore the saved layout from the backup file
		if (touchInput.clicked(resetLabel.getHitArea())) {
			String path;
			if (Engine.app.getType() == Application.ApplicationType.Android) {
				path = "assets/files/";
			} else {
				path = "files/";
			}
			if (!Engine.files.local(dataPath).exists()) {
				Engine.files.local(dataPath).delete();
			}
			FileHandle mainData = Engine.files.local(path + "game_data.json");
			FileHandle backupData = Engine.files.local(path + "game_data_backup.json");
			backupData.copyTo(mainData);
			this.levelJson = new JsonReader().parse(Engine.files.local(dataPath));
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
			gameDataFile = Engine.files.local(dataPath);
			this.levelJson = new JsonReader().parse(Engine.files.local(dataPath));
			for (int j = 0; j < displayOrder.size(); j++) {
				boolean visible = true;
				for (int k = 0; k < removedPieces.size(); k++) {
					if (removedPieces.get(k) == displayOrder.get(j)) {
						visible = false;
					}
				}
				if (visible) {
					levelJson.get(displayOrder.get(j).getName()).get("x").setString(String.valueOf(displayOrder.get(j).getX()));
					levelJson.get(displayOrder.get(j).getName()).get("y").setString(String.valueOf(displayOrder.get(j).getY() - (viewport.height - 480)));
					levelJson.get(displayOrder.get(j).getName()).get("size").setString(String.valueOf(displayOrder.get(j).getScale()));
					levelJson.get(displayOrder.get(j).getName()).get("rotate").setString(String.valueOf(displayOrder.get(j).getRotation()));
					levelJson.get(displayOrder.get(j).getName()).get("volume").setString(String.valueOf(displayOrder.get(j).getVolume()));
					levelJson.get(displayOrder.get(j).getName()).get("soundid").setString(String.valueOf(displayOrder.get(j).getSoundId()));
					levelJson.get(displayOrder.get(j).getName()).get("visible").setString(String.valueOf(true));
				} else {
					levelJson.get(displayOrder.get(j).getName()).get("visible").setString(String.valueOf(false));
				}
				levelJson.get(displayOrder.get(j).getName()).get("z-index").setString(String.valueOf(j));
			}
			gameDataFile.writeString(levelJson.toString(), false);
			gameDataFile = Engine.files.local(dataPath);
			this.levelJson = new JsonReader().parse(Engine.files.local(dataPath));
			loadLevel();
			game.screen = new DrumGameScreen(game);
			changeScreen(game.screen);
			mode = 0;
			selected = null;
		}
		
		removeButton.setVisible(false);
		
		// Copies the selected piece's size, origin, rotation and position onto whichever outline
		// applies, so the highlight follows it every frame.
		if (selected != null) {
			boolean ignoreSelectRect = false;
			for (String id: specialIds) {
				if (selected.getName() == id) {
					ignoreSelectRect = true;
				}
			}
			selectFrame.setVisible(false);
			selectRect.setVisible(false);
			if (!ignoreSelectRect) {
				selectFrame.setVisible(true);
				selectFrame.setSize(selected.getWidth(), selected.getHeight());
				selectFrame.setOrigin(selected.getOriginX(), selected.getOriginY());
				selectFrame.setRotation(selected.getRotation());
				selectFrame.setPosition(selected.getX(), selected.getY());
			} else {
				selectRect.setVisible(true);
				selectRect.setSize(selected.getWidth(), selected.getHeight());
				selectRect.setOrigin(selected.getOriginX(), selected.getOriginY());
				selectRect.setRotation(selected.getRotation());
				selectRect.setPosition(selected.getX(), selected.getY());
			}
			// A new press on the parked piece starts a drag with that pointer, and releasing it
			// ends the drag. While dragging, the piece moves by the per-frame pointer delta. After
			// leftTrack is set it is clamped between the strip, the title bar, the left edge and the
			// sidebar.
			if (selectedRemoved) {
				for (int i = 0; i < 10; i++) {
					if (justPressed[i]) {
						if (touchInput.isHit(selected, i)) {
				    		draggingRemoved = true;
				    		pressedIndex = i;
				        	break;
				        }
					}
				}
				if (draggingRemoved && !Engine.input.isTouched(pressedIndex)) {
	    			draggingRemoved = false;
				}
				if (draggingRemoved) {
			        selected.setPosition(selected.getBaseX() + (touchPoints[pressedIndex].x - startX[pressedIndex]), selected.getBaseY() + (touchPoints[pressedIndex].y - startY[pressedIndex]));
				}
				if (leftTrack) {
					if (selected.getY() + selected.getHeight() / 2 > titleBar.getY()) {
		        		selected.setY(titleBar.getY() - selected.getHeight() / 2);
					}
					if (selected.getY() + selected.getHeight() / 2 < trackPanel.getHeight()) {
		        		selected.setY(trackPanel.getHeight() - selected.getHeight() / 2);
					}
					if (selected.getX() + selected.getWidth() / 2 < 0) {
		        		selected.setX(0 - selected.getWidth() / 2);
					}
					if (selected.getX() + selected.getWidth() / 2 > sidebar.getX()) {
		        		selected.setX(sidebar.getX() - selected.getWidth() / 2);
					}
				}
			} else {
				removeButton.setVisible(true);
			}
			// Releasing the gesture pointer ends both the size and move/rotate gestures, so the
			// next press starts fresh.
			if (!Engine.input.isTouched(pressedIndex)) {
				scaling = false;
		    	gestureStarted = false;
			}
	    	// Only the first new press landing outside the title bar, sidebar and strip starts a
	    	// gesture, and it records which pointer to follow.
	    	for (int i = 0; i < 10; i++) {
				if (justPressed[i]) {
					if (!gestureStarted && 
					(!touchInput.isHit(titleBar, i)) && 
					(!touchInput.isHit(sidebar, i)) &&
					(!touchInput.isHit(trackPanel, i))) {
			    		gestureStarted = true;
			    		pressedIndex = i;
			        	break;
		        	}
				}
			}
			if (!selectedRemoved) {
				if (mode == 1) {
					translateButton.setColor(1, 1, 1, 1);
					// Moves the piece by the frame's pointer delta and then applies the same four
					// bounds used for a dragged parked piece.
					if (gestureStarted && Engine.input.isTouched(pressedIndex)) {
						selected.setPosition(selected.getBaseX() + (touchPoints[pressedIndex].x - startX[pressedIndex]), selected.getBaseY() + (touchPoints[pressedIndex].y - startY[pressedIndex]));
						if (!selectedRemoved) {
							if (selected.getY() + selected.getHeight() / 2 > titleBar.getY()) {
				        		selected.setY(titleBar.getY() - selected.getHeight() / 2);
	    					}
	    					if (selected.getY() + selected.getHeight() / 2 < trackPanel.getHeight()) {
				        		selected.setY(trackPanel.getHeight() - selected.getHeight() / 2);
	    					}
	    					if (selected.getX() + selected.getWidth() / 2 < 0) {
				        		selected.setX(0 - selected.getWidth() / 2);
	    					}
	    					if (selected.getX() + selected.getWidth() / 2 > sidebar.getX()) {
				        		selected.setX(sidebar.getX() - selected.getWidth() / 2);
	    					}
						}
					}
				} else if (mode == 2) {
					sizeButton.setColor(1, 1, 1, 1);
					if (gestureStarted) {
						float prevWidth = selected.getWidth();
						float prevHeight = selected.getHeight();
    					float midpointX = (selected.getX() + selected.getOriginX());
    					float midpointY = (selected.getY() + selected.getOriginY());
    					float midDistance = (float) Math.sqrt((touchPoints[pressedIndex].x - midpointX) * (touchPoints[pressedIndex].x - midpointX) + (touchPoints[pressedIndex].y - midpointY) * (touchPoints[pressedIndex].y - midpointY));
    					// distance is measured from the pointer to the piece's origin point. The
    					// starting scale and distance are taken on the first frame
    					// Engine.input.isTouched() is true in the gesture.
    					if (!scaling && Engine.input.isTouched()) {
							startSize = selected.getScale();
							startDistance = midDistance;
							scaling = true;
						}
						if (Engine.input.isTouched(pressedIndex)) {
							// Simplifies to startSize + 2*startScale*(d - d0)/startWidth. For
							// example, startScale 1 and startWidth 200 with the pointer 50 farther
							// out adds 0.5. If d equals d0, the float division gives infinity and
							// the term is 0. The result is clamped to 0.3 to 1.2.
							selected.setScale(startSize + (startScale * 2 / (startWidth / (midDistance - startDistance))));
							if (selected.getScale() > 1.2f) selected.setScale(1.2f);
							else if (selected.getScale() < 0.3f) selected.setScale(0.3f);
						}
						// Keep the piece centred while it is resized
						selected.setPosition(selected.getX() - ((selected.getWidth() - prevWidth) / 2), selected.getY() - ((selected.getHeight() - prevHeight) / 2));
					}
				} else if (mode == 3) {
					rotateButton.setColor(1, 1, 1, 1);
					if (gestureStarted && Engine.input.isTouched(pressedIndex)) {
	    				// The angle is taken from atan2 of the negated offsets from the origin
	    				// point, with 3.141 used for pi. For example, a piece at 30 degrees with a
	    				// first angle of 90 gets an offset of -60, so an angle of 100 turns it to
	    				// 40.
	    				float adjacent = -(touchPoints[pressedIndex].x - (selected.getX() + selected.getOriginX()));
	    				float opposite = -(touchPoints[pressedIndex].y - (selected.getY() + selected.getOriginY()));
	    				float angle = -((float) Math.atan2(adjacent, opposite) * 180f / 3.141f);
	    				if (!rotationOffsetSet) {
	    					rotationOffset = selected.getRotation() - angle;
	    					rotationOffsetSet = true;
	    				}
	    				selected.setRotation(rotationOffset + angle);
					}
					if (!Engine.input.isTouched(pressedIndex)) rotationOffsetSet = false;
				}
			}
			
			if (volumeSlider.hasChanged()) {
				selected.setVolume(volumeSlider.getValue());
			}
			
			// Each hit box is the background child (child 0) offset by its group's position. A new
			// press inside a shown one sets the sound id to that button's index, swaps in that
			// sound and plays it.
			int num = 0;
			for (Stage soundButton: soundButtons) {
				Actor buttonBounds = new Actor();
				buttonBounds.setSize(soundButton.getChildren().get(0).getWidth(), soundButton.getChildren().get(0).getHeight());
				buttonBounds.setPosition(soundButton.getX() + soundButton.getChildren().get(0).getX(), soundButton.getChildren().get(0).getY() + soundButton.getY());
				for (int i = 0; i < 10; i++) {
					if (soundButton.isVisible() && touchInput.isHit(buttonBounds, i) && justPressed[i]) {
                        selected.setSoundId(num);
                        selected.setSounds(soundsByName.get(selected.getName()).get(num));
                        selected.trigger();
                        break;
					}
				}
				if (num != selected.getSoundId()) {
					if (soundButton.getChildren().get(1).getClass() == LabelActor.class) {
						((LabelActor)(soundButton.getChildren().get(1))).style.getFont().setScale(0.5f);
					}
					soundButton.setColor(1, 1, 1, 0.1f);
				} else {
					soundButton.setColor(1, 1, 1, 1f);
					if (soundButton.getChildren().get(1).getClass() == LabelActor.class) {
						((LabelActor)(soundButton.getChildren().get(1))).style.getFont().setScale(1f);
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
		    		if (removeButton.isVisible()) {
		    			if (touchInput.isHit(removeButton, i) && justPressed[i] && !touchInput.isHit(titleBar, i)) {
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
			settingLabel.setVisible(true);
			selectFrame.setVisible(false);
			selectRect.setVisible(false);
		}
		// Only the first pointer with a new press is examined, because the loop breaks after it.
		for (int i = 0; i < 10; i++) {
			if (justPressed[i]) {
				if (editButtons.isVisible() && selected != null && !selectedRemoved) {
					boolean noReset = false;
					
					int previousMode = mode;
					
					// Pressing a mode button again leaves mode unchanged, and the noReset check
					// then sets it back to 0. For example, in mode 2 pressing size gives 2, then
					// 0.
					for (Actor act: editButtons.getChildren()) {
						if (touchInput.isOverAny(act)) {
							if (act != moveToTopButton && act != moveBottomButton) {
								noReset = true;
								scaling = false;
							}
						}
					}
					// Re-fronting each parked piece after the selection keeps the strip pieces
					// last, above the moved piece.
					if (touchInput.isOverAny(moveToTopButton)) {
						bringToFront(selected);
						for (int i2 = 0; i2 < removedPieces.size(); i2++) {
							bringToFront(removedPieces.get(i2));
						}
					}
					if (touchInput.isOverAny(moveBottomButton)) {
	
						// Mirrors bringToFront: earlier entries shift up one and the selection
						// goes to index 0.
						DrumPad bringToBack = selected;
	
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
					if (touchInput.isOverAny(translateButton)) {
						mode = 1;
					}
					if (touchInput.isOverAny(sizeButton)) {
						mode = 2;
						// Captured only when the size button is pressed, and used as the fixed
						// ratio for the whole size mode.
						startWidth = selected.getWidth();
						startScale = selected.getScale();
					}
					if (touchInput.isOverAny(rotateButton)) {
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
	 * the pointer to PadFeedback with displayOrder, unless it is on the title bar or remove
	 * button or is ignored.
	 */
	public void updateTouchState() {
		for (int i = 0; i < 10; i++) {
			if (touchState.size() < 10) {
				ArrayList<Integer> stateList = new ArrayList<Integer>();
				stateList.add(0, 0);
				stateList.add(1, 0);
				stateList.add(2, 0);
				touchState.add(i, stateList);
			}
		}
		for (int i = 0; i < 10; i++) {
			if (!Engine.input.isTouched(i)) {
				touchState.get(i).set(0, 0);
			}
		}
		for (int i = 0; i < 10; i++) {
			// The jump test compares against the previous frame's raw values. For example, a last
			// x of 300 and a new x of 390 exceeds 390 - 80 = 310, so the press is handled as new.
			if (Engine.input.isTouched(i)) {
				// New touch, or the pointer jumped more than 80 pixels since the last frame
				if (touchState.get(i).get(0) == 0 || touchState.get(i).get(1) < Engine.input.getX(i) - 80 || touchState.get(i).get(1) > Engine.input.getX(i) + 80 || touchState.get(i).get(2) < Engine.input.getY(i) - 80 || touchState.get(i).get(2) > Engine.input.getY(i) + 80) {
					boolean hit = !touchInput.isHit(titleBar, i);
					if (touchInput.isHit(removeButton, i)) hit = false;
					if (ignoreTouch[i]) hit = false;
					if (hit)
					PadFeedback.INSTANCE.pulse(touchInput, i, displayOrder, null, 0f);
				}
				touchState.get(i).set(0, 1);
			}
			if (!Engine.input.isTouched(i)) {
				touchState.get(i).set(0, 0);
			}
			// Stored every frame, including for released pointers, so the next press compares
			// against a fresh value.
			touchState.get(i).set(1, Engine.input.getX(i));
			touchState.get(i).set(2, Engine.input.getY(i));
		}
	}
	
	public boolean[] ignoreTouch = new boolean[10];
	
	/**
	 * Ignores all pointers until they are released, so a press carried over from the previous
	 * screen does not act here. Only position and volume are reloaded from the file, not size,
	 * rotation or sound. The position gets the same viewport.height - 480 shift as loadLevel.
	 */
	@Override
	public void show() {
		if (this.game.pauseMenu != null) {
			this.game.pauseMenu.setPaused(false);
		}
		for (int i = 0; i < 10; i++) ignoreTouch[i] = true;
		gameDataFile = Engine.files.local(dataPath);
		this.levelJson = new JsonReader().parse(Engine.files.local(dataPath));
		for (int i = 0; i < pieces.size(); i++) {
			pieces.get(i).setPosition(levelJson.get(pieces.get(i).getName()).getFloat("x"), levelJson.get(pieces.get(i).getName()).getFloat("y"));
			pieces.get(i).setPosition(pieces.get(i).getX(), pieces.get(i).getY() + (viewport.height - 480));
			pieces.get(i).setVolume(levelJson.get(pieces.get(i).getName()).getInt("volume"));
		}
		layoutTrack();
		for (int i = 0; i < 10; i++) {
			justPressed[i] = false;
		}
		if (selected != null) volumeSlider.setValue(selected.getVolume());
	}

	@Override
	public void hide() {
		// Passes null to the same Engine.input.setInputProcessor call that the constructor gave the
		// stage to.
		Engine.input.setInputProcessor(null);
	}
}

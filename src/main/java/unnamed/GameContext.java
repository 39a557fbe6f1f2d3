/*
 * Runs a full-screen M3G globe view on a GameCanvas. The constructor restores stored preferences,
 * sizes its screen images through layout and builds the scene. run() then loops on its own thread;
 * under stateLock it advances input, animations and tile loading, draws a frame with render() and
 * flushes it. An integer state decides what each pass updates and draws. The methods that change
 * state call applyState first so the old state can do its exit work. Key callbacks mostly set
 * flags that the loop consumes, while pointer callbacks send each touch to the soft keys, the
 * compass or the map controller.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Transform;

public final class GameContext extends GameCanvas
   implements Runnable, CommandListener, LoadListener {
   /**
    * Held by run(), render(), sizeChanged, enterMap and pointerReleased while they read or change
    * state and the scene.
    */
   private Object stateLock;
   /**
    * Key state read by run(): held flags for keys 1, 3, 7 and 9, one-shot fire and 0 flags, and
    * the speed ramps started from them.
    */
   private RenderState input;
   private MapController pointer;
   private SoftKeyBar softKeys;
   /**
    * Selection cursor used in state 7. layout gives it its bounds, border steps and tile image,
    * and run() moves its offset with the arrow keys.
    */
   private MapTiler cursor;
   private MainMenu settings;
   private CountryMenu countryMenu;
   private OrientationControl compass;
   /**
    * Zoom slider at the left edge. run() advances its open and close animation and render() draws
    * it.
    */
   private MarkerStyle zoomBar;
   private PlaceDatabase places;
   private SelectionCallout locationPanel;
   /**
    * Thread running run(). showSplash and resume each start a new one, and the loop ends on its
    * own once paused is set.
    */
   private Thread loaderThread;
   /**
    * All four commands share the label "-" and are told apart only by identity in commandAction.
    * Each is paired with an icon on the SoftKeyBar.
    */
   private Command menuCommand;
   private Image menuIcon;
   private Command selectCommand;
   private Image selectIcon;
   private Command cancelCommand;
   private Image cancelIcon;
   private Command moreCommand;
   private Image moreIcon;
   private TileLoader tileLoader;
   /**
    * Current mode, 0 to 10. showSplash sets 8, enterMap sets 1, the select command sets 7 and
    * applyState's callout path sets 9. The other enter methods set 0, 3, 4, 5, 6 and 10, and run()
    * moves between 1 and 2 as keys start and stop moving the globe.
    */
   private int state;
   public static final float[] zoomLevels;
   private Graphics canvasGraphics;
   private Graphics3D graphics3d;
   private boolean paused;
   /**
    * Set after a state-1 frame is drawn. While it is set, render() skips work unless a touch or
    * soft-key press is in progress.
    */
   private boolean frameDrawn;
   /**
    * Cleared by sizeChanged and enterMap and set at the end of each locked pass of run(), so
    * render() draws nothing until one pass has updated the new situation.
    */
   private boolean ready;
   /**
    * Holds the pass's start time, then how long the locked update took.
    */
   private long frameStart;
   /**
    * Milliseconds of overrun still owed. While it is positive, passes skip input polling and
    * drawing and pay off 30 minus the update time each.
    */
   private int frameDebt;
   private long updateMillis;
   private long sleepMillis;
   private boolean loadComplete;
   private double loadPercent;
   private String loadText;
   /**
    * Size of the loader image. barX and barY are the bar's offset from the screen centre; layout
    * resets them to Integer.MIN_VALUE and the next splash frame recomputes them.
    */
   private int barHeight;
   private int barWidth;
   private int barX;
   private int barY;
   private int lineGap;
   private Image splashImage;
   private Image loadBarImage;
   private MapScene scene;
   private int width;
   private int height;
   /**
    * Larger screen side from the most recent layout, or -1 before the first one.
    */
   private static int maxDimension;
   private boolean initialized;
   /**
    * Only ever set to true, once either side exceeds 320, and no later layout clears it.
    */
   private boolean largeScreen;
   private boolean touchSupported;
   /**
    * Set by requestCallout and consumed by applyState when leaving state 4, which then switches to
    * the callout state 9.
    */
   private boolean calloutRequested;
   private SearchResult flyTarget;
   /**
    * gridLon times gridLat points of four floats each, filled by buildSphere in longitude-major
    * order.
    */
   private float[] sphereVertices;
   private int gridLat;
   private int gridLon;
   /**
    * Decided in pointerPressed by where the touch started. Drag and release events are routed by
    * these two flags.
    */
   private boolean softKeyTouched;
   private boolean dialTouched;
   /**
    * Flat list of Integer pairs (latitude index, longitude index) with no repeated pair. enterMap
    * rebuilds it and passes it to the location panel.
    */
   private Vector pickedCells;

   /**
    * Creates every helper before layout, because layout writes into cursor and zoomBar. It then
    * restores the search, layer and view preferences, creates the scene and soft keys, and builds
    * the sphere grid last because that needs scene.globe. initialized is set at the very end so
    * that sizeChanged ignores calls made during construction.
    */
   public GameContext() {
      // Passing false keeps keyPressed and keyReleased events flowing. Keys 0, 1, 3, 7, 9 and fire
      // rely on them, while the arrows are polled through getKeyStates.
      super(false);
      this.stateLock = new Object();
      this.menuCommand = new Command("-", 1, 0);
      this.selectCommand = new Command("-", 1, 0);
      this.cancelCommand = new Command("-", 1, 0);
      this.moreCommand = new Command("-", 1, 0);
      this.gridLat = 47;
      this.gridLon = 95;
      this.pickedCells = new Vector();
      this.graphics3d = Graphics3D.getInstance();
      this.input = new RenderState(this);
      this.pointer = new MapController(this);
      this.cursor = new MapTiler(this);
      this.compass = new OrientationControl(this);
      this.settings = new MainMenu(this);
      // Stored values must be loaded before any of the reads below. A missing key falls back to
      // the default given: search-everywhere off, every layer on, view 1.
      this.settings.settings.load();
      SearchForm searchForm = this.settings.searchScreen;
      RecordSettings store = this.settings.settings;
      searchForm.searchEverywhere = store.getByte(WorldAtlasMIDlet.getStrBundle().getString("KEY_SEARCH_EVERY"), (byte)0) != 0;
      LayersForm layers = this.settings.layersScreen;
      layers.layerEnabled = new boolean[10];
      layers.layerEnabled[0] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(0).toString(), (byte)1) != 0;
      layers.layerEnabled[1] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(1).toString(), (byte)1) != 0;
      layers.layerEnabled[2] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(2).toString(), (byte)1) != 0;
      layers.layerEnabled[3] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(3).toString(), (byte)1) != 0;
      layers.layerEnabled[4] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(4).toString(), (byte)1) != 0;
      layers.layerEnabled[5] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(5).toString(), (byte)1) != 0;
      layers.layerEnabled[6] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(6).toString(), (byte)1) != 0;
      layers.layerEnabled[7] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(7).toString(), (byte)1) != 0;
      layers.layerEnabled[8] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(8).toString(), (byte)1) != 0;
      layers.layerEnabled[9] = store.getByte((new StringBuffer()).append(WorldAtlasMIDlet.getStrBundle().getString("KEY_LAYERS_PREFIX")).append(9).toString(), (byte)1) != 0;
      ViewsMenu views = this.settings.viewsScreen;
      views.selectedView = store.getInt(WorldAtlasMIDlet.getStrBundle().getString("KEY_VIEWS"), 1);
      this.countryMenu = new CountryMenu(this);
      this.touchSupported = DeviceCheck.hasTouchScreen();
      // zoomBar and cursor must exist before layout, which writes into both.
      this.zoomBar = new MarkerStyle(this);
      // Full-screen mode is set before layout so that getWidth and getHeight report the
      // full-screen size.
      this.setFullScreenMode(true);
      this.layout(this.getWidth(), this.getHeight());
      this.tileLoader = new TileLoader(this);
      this.scene = new MapScene(this);
      MapScene initialScene = this.scene;
      // A stored view of 2 picks the alternate view. View 1 and any other stored value get the
      // default view.
      switch (initialScene.context.settings.viewsScreen.selectedView) {
         case 1 -> initialScene.applyDefaultView();
         case 2 -> initialScene.applyAlternateView();
         default -> initialScene.applyDefaultView();
      }

      this.pointer.loadZoomImages();
      this.pointer.ensureCamera();

      // A failed image load is only printed. The icon field stays null and is still passed to
      // setSoftKey below.
      try {
         this.menuIcon = Image.createImage("/softkey_menu.png");
         // The select soft key exists only on devices without a touch screen. The same check is
         // repeated wherever the soft keys are rebuilt.
         if (!this.touchSupported) {
            this.selectIcon = Image.createImage("/softkey_select.png");
         }

         this.cancelIcon = Image.createImage("/softkey_cancel.png");
         this.moreIcon = Image.createImage("/softkey_more.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.softKeys = new SoftKeyBar(this);
      this.softKeys.setSoftKey(this.menuCommand, this.menuIcon);
      if (!this.touchSupported) {
         this.softKeys.setSoftKey(this.selectCommand, this.selectIcon);
      }

      // Soft-key presses come back to this object's commandAction.
      this.softKeys.listener = this;
      this.softKeys.setLayout(this.getWidth(), this.getHeight());
      this.buildSphere();
      this.initialized = true;
   }

   /**
    * Samples gridLon longitudes by gridLat latitudes at radius 3.25 through
    * globe.computeGridVertex. Latitude steps start at 1, so the south pole is skipped and the last
    * row lands on the north pole: with gridLat 47, step 1 gives 180/47-90 ≈ -86.17 and step 47
    * gives 90. Longitudes run from -180 up to 360*94/95-180 ≈ 176.2, so 180 is not sampled twice.
    */
   private void buildSphere() {
      this.sphereVertices = new float[4 * this.gridLon * this.gridLat];
      float[] point = new float[4];
      int index = 0;

      for(int lonStep = 0; lonStep < this.gridLon; ++lonStep) {
         for(int latStep = 1; latStep <= this.gridLat; ++latStep) {
            float lat = 180.0F * (float)latStep / (float)this.gridLat - 90.0F;
            float lon = 360.0F * (float)lonStep / (float)this.gridLon - 180.0F;
            this.scene.globe.computeGridVertex(lat, lon, point, 3.25F);
            // index << 2 is index * 4, because each point takes four floats in the flat array.
            System.arraycopy(point, 0, this.sphereVertices, index << 2, 4);
            ++index;
         }
      }

   }

   /**
    * Recomputes everything that depends on screen size: cursor bounds, steps and tile; zoom bar
    * sizes and slider image; the loader image; the flag band height; and a fresh Graphics for the
    * new buffer. Called from the constructor and from sizeChanged.
    */
   private void layout(int newWidth, int newHeight) {
      this.width = newWidth;
      this.height = newHeight;
      if ((maxDimension = Math.max(newWidth, newHeight)) > 320) {
         this.largeScreen = true;
      }

      Place.setLargeScreen(this.largeScreen);
      MapTiler tiler = this.cursor;
      tiler.maxX = newWidth;
      tiler.maxY = newHeight;
      // At 240x320 this gives borderLeft 3 and borderTop 4. tileSize is 320/80 = 4, so step is 12.
      tiler.borderLeft = (int)(0.015F * (float)newWidth);
      tiler.borderTop = (int)(0.015F * (float)newHeight);
      int tileSize = Math.max(newWidth, newHeight) / 80;
      tiler.step = (int)((float)tileSize * 3.0F);
      int[] tilePixels = new int[tileSize * tileSize];

      // Every pixel gets the same ARGB value, and createRGBImage is told to honour its alpha.
      for(int p = 0; p < tileSize * tileSize; ++p) {
         tilePixels[p] = 1996488704;
      }

      tiler.tile = Image.createRGBImage(tilePixels, tileSize, tileSize, true);
      tiler.clampOffset();
      MarkerStyle bar = this.zoomBar;
      // At 240x320 the diagonal is 400, so sliderWidth is at most 16, fullHeight is 100, margin 8,
      // padding 6 and markerHeight 1.
      int diagonal = (int)Math.sqrt((double)(newWidth * newWidth + newHeight * newHeight));
      // topIcon comes from the previous layout and is null on the first call. It is clamped
      // again once zoom.png has loaded below.
      bar.sliderWidth = Math.min(diagonal / 24, bar.topIcon != null ? bar.topIcon.getWidth() : diagonal / 24);
      bar.fullHeight = diagonal / 4;
      bar.margin = diagonal / 48;
      bar.padding = diagonal / 64;
      bar.markerHeight = bar.fullHeight / 64;
      int sliderWidth = bar.sliderWidth;
      int sliderHeight = bar.fullHeight;
      int[] sliderPixels = new int[sliderWidth * sliderHeight];

      // The slider image is sizeChanged to the full open height. render() draws only its top
      // currentHeight minus two paddings, so the same image serves every stage of the slide
      // animation.
      for(int row = 0; row < sliderHeight; ++row) {
         for(int col = 0; col < sliderWidth; ++col) {
            sliderPixels[row * sliderWidth + col] = -1728053248;
         }
      }

      bar.sliderImage = Image.createRGBImage(sliderPixels, sliderWidth, sliderHeight, true);
      // For example, 5 px at a height of 320.
      this.lineGap = newHeight / 64;
      // Integer.MIN_VALUE marks the bar position as unknown, so the next splash frame places it
      // using the current font and splash height.
      this.barX = Integer.MIN_VALUE;
      this.barY = Integer.MIN_VALUE;
      // Landscape screens at least 320 wide get loader320, or loader640 from 640 up. Other screens
      // are picked by width: under 176 gets 128, under 240 gets 176, under 360 gets 240, otherwise
      // 360. For example, 240x320 gets loader240 and 176x220 gets loader176. A zero width or
      // height keeps loader240.
      String loaderPath = "/loader240.png";
      if (this.width != 0 && this.height != 0) {
         if (this.width > this.height && this.width >= 320) {
            if (this.width < 640) {
               loaderPath = "/loader320.png";
            } else {
               loaderPath = "/loader640.png";
            }
         } else if (this.width < 176) {
            loaderPath = "/loader128.png";
         } else if (this.width < 240) {
            loaderPath = "/loader176.png";
         } else if (this.width < 360) {
            loaderPath = "/loader240.png";
         } else {
            loaderPath = "/loader360.png";
         }
      }

      // If any of the three images fails to load, loadBarImage becomes null, and the zoom icons
      // keep whatever a previous layout gave them.
      try {
         this.loadBarImage = Image.createImage(loaderPath);
         this.barHeight = this.loadBarImage.getHeight();
         this.barWidth = this.loadBarImage.getWidth();
         Image zoomImage = Image.createImage("/zoom.png");
         // zoom.png holds two icons side by side: the left half becomes bottomIcon and the right
         // half topIcon.
         Image leftHalf = Image.createImage(zoomImage, 0, 0, zoomImage.getWidth() / 2, zoomImage.getHeight(), 0);
         Image rightHalf = Image.createImage(zoomImage, zoomImage.getWidth() / 2, 0, zoomImage.getWidth() / 2, zoomImage.getHeight(), 0);
         zoomBar.topIcon = rightHalf;
         zoomBar.bottomIcon = leftHalf;
         // The slider was built at the width worked out above, but drawRegion in render() uses the
         // clamped sliderWidth, so any extra columns are never drawn.
         zoomBar.sliderWidth = Math.min(zoomBar.sliderWidth, zoomBar.topIcon.getWidth());
      } catch (IOException e) {
         this.loadBarImage = null;
      }

      if (this.largeScreen) {
         CountryPlace.flagBandHeight = 90;
      } else {
         CountryPlace.flagBandHeight = 60;
      }

      // A new Graphics is taken after a size change so drawing targets the resized off-screen
      // buffer.
      this.canvasGraphics = this.getGraphics();
   }

   /**
    * Reports the DeviceCheck result taken at construction instead of the platform's answer.
    */
   public final boolean hasPointerEvents() {
      return this.touchSupported;
   }

   /**
    * Enters the loading state 8 after applyState does its exit work. It then starts a DataLoader
    * with this context and the render loop on a new thread.
    */
   public final void showSplash() {
      this.applyState();
      this.state = 8;

      // A missing splash image is ignored. render() then treats its height as 0 when centring the
      // loader bar.
      try {
         this.splashImage = Image.createImage("/splash240.png");
      } catch (IOException e) {
      }

      (new DataLoader(this)).start();
      this.loaderThread = new Thread(this);
      this.loaderThread.start();
   }

   /**
    * Only sets the flag. run() finishes its current pass and returns, so the loop thread ends.
    */
   public final void pause() {
      if (!this.paused) {
         this.paused = true;
      }

   }

   /**
    * Acts only when paused, so repeated showNotify calls do not start extra loop threads. paused
    * is cleared before the new thread starts, otherwise run() would exit at once.
    */
   public final void resume() {
      if (this.paused) {
         this.enterMap(false);
         this.paused = false;
         this.loaderThread = new Thread(this);
         this.loaderThread.start();
      }
   }

   /**
    * Called when the canvas is shown again, for example on return from the menu that commandAction
    * paused the loop for.
    */
   protected final void showNotify() {
      this.resume();
   }

   /**
    * Draws one frame into the off-screen buffer. For globe states it draws the 3D world and tiles,
    * then 2D overlays chosen by state, then the soft keys, compass and zoom bar. run() is its only
    * caller here and flushes the buffer afterwards.
    */
   private void render() {
      synchronized(this.stateLock) {
         // Once state 1 has a frame, nothing is redrawn while no touch or soft-key press is
         // active. frameDrawn is cleared by enterMap, resetRedraw, sizeChanged, leaving state 1
         // and the closing zoom bar.
         if (this.frameDrawn && !this.pointer.isTouching() && !this.softKeys.pointerDown) {
            return;
         }

         if (!this.ready) {
            return;
         }

         // releaseTarget has to run before the 2D overlays below draw on the same Graphics. The
         // finally also releases the binding if rendering throws.
         try {
            this.graphics3d.bindTarget(this.canvasGraphics);
            this.graphics3d.setViewport(0, 0, this.getWidth(), this.getHeight());
            // Every state except 0 and 8 draws the globe; in those two only the 2D layers below
            // are painted.
            if (this.state == 1 || this.state == 2 || this.state == 5 || this.state == 3 || this.state == 4 || this.state == 10 || this.state == 6 || this.state == 7 || this.state == 9) {
               this.graphics3d.render(this.scene.world);
               TileLoader tiles = this.tileLoader;
               if (tiles.tilesReady) {
                  // drop tiles that are no longer active before drawing the rest
                  for(int i = 0; i < tiles.loadedTiles.size(); ++i) {
                     Tile tile = (Tile)tiles.loadedTiles.elementAt(i);
                     if (!tile.active) {
                        // Stepping back with --i checks again the slot that the next tile has just
                        // moved into.
                        tiles.loadedTiles.removeElementAt(i);
                        --i;
                     }
                  }

                  for(int i = 0; i < tiles.loadedTiles.size(); ++i) {
                     Mesh mesh = ((Tile)tiles.loadedTiles.elementAt(i)).mesh;
                     // Each tile gets a new transform from the globe's current orientation, so
                     // tiles turn with the globe.
                     Transform transform = new Transform();
                     tiles.app.scene.globe.applyTo(transform);
                     this.graphics3d.render(mesh, transform);
                  }
               }
            }
         } finally {
            this.graphics3d.releaseTarget();
         }

         if (this.state == 3) {
            this.pointer.paint(this.canvasGraphics);
         }

         if (this.state == 7) {
            this.cursor.drawCursor(this.canvasGraphics);
            this.locationPanel.paintLabels(this.canvasGraphics);
         }

         // In the callout state the soft keys are painted here, between the labels and the
         // callout, so the callout is drawn over them.
         if (this.state == 9) {
            this.locationPanel.paintLabels(this.canvasGraphics);
            this.softKeys.paint(this.canvasGraphics);
            this.locationPanel.paintCallout(this.canvasGraphics);
         }

         if (this.state == 1) {
            this.locationPanel.paintLabels(this.canvasGraphics);
         }

         // Stacks splash, bar and two text lines with a third of the free height above them. For
         // example, height 320, splash 100, bar 20 and font 15 give splashY = (320-150)/3 = 56.
         if (this.state == 8) {
            Graphics g = this.canvasGraphics;
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            Font font = g.getFont();
            int splashHeight = this.splashImage != null ? this.splashImage.getHeight() : 0;
            int splashY = (this.height - (splashHeight + this.barHeight + 2 * font.getHeight())) / 3;
            if (this.splashImage != null) {
               g.drawImage(this.splashImage, this.width / 2, splashY, 17);
            }

            // Moves the origin to the screen centre so the bar and text are centred around x = 0.
            // With the numbers above, barY is 160-50-56 = 54, that is 214 on screen.
            g.translate(this.getWidth() / 2 - g.getTranslateX(), this.getHeight() / 2 - g.getTranslateY());
            if (this.barX == Integer.MIN_VALUE || this.barY == Integer.MIN_VALUE) {
               this.barX = -this.barWidth / 2;
               this.barY = this.getHeight() / 2 - (this.barHeight + 2 * font.getHeight()) - splashY;
            }

            g.setColor(6394554);
            // The fill is proportional to progress, for example 50% of a 200 px bar fills 100 px.
            // The bar image is drawn over the fill.
            g.fillRect(this.barX, this.barY, (int)((double)this.barWidth * this.loadPercent / 100.0), this.barHeight);
            g.drawImage(this.loadBarImage, this.barX, this.barY, 0);
            if (this.loadComplete) {
               String text = "100 %";
               g.drawString(text, 0 - font.stringWidth(text) / 2, this.barY + this.barHeight, 0);
            } else {
               String text;
               if (this.loadText == null) {
                  text = "";
               } else {
                  text = (new StringBuffer()).append(this.loadText).append(" - ").append(this.loadPercent).append("%").toString();
               }

               int textWidth;
               // If the label with its percentage fits the screen width it is drawn on one line;
               // otherwise the label and the percentage get a line each.
               if ((textWidth = font.stringWidth(text)) < this.getWidth()) {
                  g.drawString(text, 0 - textWidth / 2, this.barY + this.barHeight + this.lineGap, 0);
               } else {
                  String percentText = (new StringBuffer()).append(this.loadPercent).append("%").toString();
                  g.drawString(this.loadText, 0 - font.stringWidth(this.loadText) / 2, this.barY + this.barHeight + this.lineGap, 0);
                  g.drawString(percentText, 0 - font.stringWidth(percentText) / 2, this.barY + this.barHeight + this.lineGap + font.getHeight(), 0);
               }
            }

            // Puts the origin back at the top left for the overlays that follow.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
         }

         // States 8 and 9 skip this block; state 9 already painted its soft keys above.
         if (this.state != 8 && this.state != 9) {
            this.softKeys.paint(this.canvasGraphics);
            Graphics g = this.canvasGraphics;
            OrientationControl dial = this.compass;
            // With rotated soft keys the compass sits at the top right (anchor TOP|RIGHT),
            // otherwise at the top left (TOP|LEFT).
            if (dial.canvas.softKeys.isRotated()) {
               g.drawImage(dial.orientationOIcons[dial.pressed ? 1 : 0], dial.canvas.getWidth() - dial.nIconHalfWidth, dial.nIconHalfWidth, 24);
               // The needle rides a circle of radius oIconHalfWidth around the dial centre, turned
               // by -rotation. y is subtracted because screen y grows downward. At rotation 0 the
               // needle sits at the top of the circle; at -90 it moves to the right.
               dial.needleX = (int)(dial.oIconHalfWidth * Math.sin(Math.toRadians(-dial.rotation)));
               dial.needleY = (int)(dial.oIconHalfWidth * Math.cos(Math.toRadians(-dial.rotation)));
               dial.needleX += dial.canvas.getWidth() - dial.oIconHalfWidth - dial.nIconHalfWidth;
               dial.needleY = dial.oIconHalfWidth + dial.nIconHalfWidth - dial.needleY;
               g.drawImage(dial.orientationNIcons[dial.pressed ? 1 : 0], dial.needleX, dial.needleY, 3);
            } else {
               g.drawImage(dial.orientationOIcons[dial.pressed ? 1 : 0], dial.nIconHalfWidth, dial.nIconHalfWidth, 20);
               dial.needleX = (int)(dial.oIconHalfWidth * Math.sin(Math.toRadians(-dial.rotation)));
               dial.needleY = (int)(dial.oIconHalfWidth * Math.cos(Math.toRadians(-dial.rotation)));
               dial.needleX += dial.oIconHalfWidth + dial.nIconHalfWidth;
               dial.needleY = dial.oIconHalfWidth + dial.nIconHalfWidth - dial.needleY;
               g.drawImage(dial.orientationNIcons[dial.pressed ? 1 : 0], dial.needleX, dial.needleY, 3);
            }

            // The zoom bar is hidden while the selection cursor is shown.
            if (this.state != 7) {
               MarkerStyle bar = this.zoomBar;
               Graphics barGraphics = this.canvasGraphics;
               int translateX = barGraphics.getTranslateX();
               int translateY = barGraphics.getTranslateY();
               // The bar is drawn in absolute screen coordinates, and the original translation is
               // restored afterwards.
               barGraphics.translate(-translateX, -translateY);
               if (!bar.pointerEnabled) {
                  // The top icon hangs above the bar (anchor BOTTOM|LEFT) and the bottom icon sits
                  // below it (TOP|LEFT), both only when the bar is not pointer-enabled.
                  barGraphics.drawImage(bar.topIcon, bar.margin + 1, bar.app.getHeight() / 2 - bar.currentHeight / 2, 36);
                  barGraphics.drawImage(bar.bottomIcon, bar.margin + 1, bar.app.getHeight() / 2 + bar.currentHeight / 2, 20);
               }

               // The slider is centred under the zoom icon's width.
               int sliderX = bar.margin + (bar.topIcon != null ? bar.topIcon.getWidth() / 2 - bar.sliderWidth / 2 : 0);
               int sliderY = bar.app.getHeight() / 2 - bar.currentHeight / 2 + bar.padding;
               // Slide state 103 is the fully closed bar; with pointer input it draws no track
               // there, and without pointer input the short track is kept.
               if (bar.slideState != 103 || !bar.pointerEnabled) {
                  barGraphics.drawRegion(bar.sliderImage, 0, 0, bar.sliderWidth, bar.currentHeight - 2 * bar.padding, 0, sliderX, sliderY, 0);
                  barGraphics.setColor(bar.outlineColors[0]);
                  barGraphics.drawRect(sliderX, sliderY, bar.sliderWidth, bar.currentHeight - 2 * bar.padding);
               }

               if (bar.slideState != 103) {
                  barGraphics.setColor(bar.markerColors[0]);
                  // scale 1 puts the marker at the top of the track and 0 at the bottom. With a
                  // track of 100-12 = 88 px and scale 0.5, it is drawn 44 px down.
                  barGraphics.fillRect(sliderX + 1, (int)(sliderY + (1.0 - bar.scale) * (bar.currentHeight - 2 * bar.padding) - bar.markerHeight / 2), bar.sliderWidth, bar.markerHeight);
               }

               barGraphics.translate(translateX - barGraphics.getTranslateX(), translateY - barGraphics.getTranslateY());
            }
         }

         // Only a state-1 frame counts as drawn, so every other state redraws on each pass.
         if (this.state == 1 && !this.frameDrawn) {
            this.frameDrawn = true;
         }

      }
   }

   /**
    * Loops until paused, at about one frame per 30 ms. Each pass updates under stateLock: pointer
    * tick, key ramps and globe motion, tiles and callout, compass angle and zoom bar animation. It
    * then polls the arrow keys for the cursor, renders and flushes, and sleeps out the rest of the
    * 30 ms or books the overrun in frameDebt.
    */
   public final void run() {
      while(!this.paused) {
         this.frameStart = System.currentTimeMillis();
         synchronized(this.stateLock) {
            // The pointer controller ticks in every state except 4.
            if (this.state != 4) {
               this.pointer.tick();
            }

            if (this.state == 2 || this.state == 1 || this.state == 5) {
               RenderState keys = this.input;
               // RenderState is created before the scene exists, so it picks up the scene
               // reference on its first use here.
               if (keys.scene == null) {
                  keys.scene = keys.canvas.scene;
               }

               int keyStates = keys.canvas.getKeyStates();
               // Each direction starts its ramp on the first pass it is held, with 400 and 3.0 as
               // arguments, and stops it when released. A ramp that is already active is not
               // restarted.
               if ((keyStates & LEFT_PRESSED) != 0) {
                  if (!keys.leftRamp.active) {
                     keys.leftRamp.start(400L, 3.0F);
                  }
               } else {
                  keys.leftRamp.stop();
               }

               if ((keyStates & RIGHT_PRESSED) != 0) {
                  if (!keys.rightRamp.active) {
                     keys.rightRamp.start(400L, 3.0F);
                  }
               } else {
                  keys.rightRamp.stop();
               }

               if ((keyStates & DOWN_PRESSED) != 0) {
                  if (!keys.downRamp.active) {
                     keys.downRamp.start(400L, 3.0F);
                  }
               } else {
                  keys.downRamp.stop();
               }

               if ((keyStates & UP_PRESSED) != 0) {
                  if (!keys.upRamp.active) {
                     keys.upRamp.start(400L, 3.0F);
                  }
               } else {
                  keys.upRamp.stop();
               }

               // Keys 1, 3, 7 and 9 use flags from keyPressed and keyReleased, because
               // getKeyStates reports only game-action keys.
               if (keys.key1Held) {
                  if (!keys.key1Ramp.active) {
                     keys.key1Ramp.start(400L, 3.0F);
                  }
               } else {
                  keys.key1Ramp.stop();
               }

               if (keys.key3Held) {
                  if (!keys.key3Ramp.active) {
                     keys.key3Ramp.start(400L, 3.0F);
                  }
               } else {
                  keys.key3Ramp.stop();
               }

               if (keys.key7Held) {
                  if (!keys.key7Ramp.active) {
                     keys.key7Ramp.start(400L, 3.0F);
                  }
               } else {
                  keys.key7Ramp.stop();
               }

               if (keys.key9Held) {
                  if (!keys.key9Ramp.active) {
                     keys.key9Ramp.start(400L, 3.0F);
                  }
               } else {
                  keys.key9Ramp.stop();
               }

               // Left and right turn the globe about Y, up and down about X, and 7 and 9 about Z,
               // each by ramp speed times panStep. Key 1 zooms by +speed and key 3 by -speed, with
               // no panStep.
               boolean moved = false;
               if (keys.leftRamp.isActive()) {
                  MapScene keyScene = keys.scene;
                  float speed = keys.leftRamp.getSpeed();
                  keyScene.globe.rotateAboutY(-speed * keyScene.panStep);
                  moved = true;
               }

               if (keys.rightRamp.isActive()) {
                  MapScene keyScene = keys.scene;
                  float speed = keys.rightRamp.getSpeed();
                  keyScene.globe.rotateAboutY(speed * keyScene.panStep);
                  moved = true;
               }

               if (keys.downRamp.isActive()) {
                  MapScene keyScene = keys.scene;
                  float speed = keys.downRamp.getSpeed();
                  keyScene.globe.rotateAboutX(speed * keyScene.panStep);
                  moved = true;
               }

               if (keys.upRamp.isActive()) {
                  MapScene keyScene = keys.scene;
                  float speed = keys.upRamp.getSpeed();
                  keyScene.globe.rotateAboutX(-speed * keyScene.panStep);
                  moved = true;
               }

               if (keys.key1Ramp.isActive()) {
                  keys.scene.zoomBy(keys.key1Ramp.getSpeed());
                  moved = true;
               }

               if (keys.key3Ramp.isActive()) {
                  keys.scene.zoomBy(-keys.key3Ramp.getSpeed());
                  moved = true;
               }

               if (keys.key7Ramp.isActive()) {
                  MapScene keyScene = keys.scene;
                  float speed = keys.key7Ramp.getSpeed();
                  keyScene.globe.rotateAboutZ(speed * keyScene.panStep);
                  moved = true;
               }

               if (keys.key9Ramp.isActive()) {
                  MapScene keyScene = keys.scene;
                  float speed = keys.key9Ramp.getSpeed();
                  keyScene.globe.rotateAboutZ(-speed * keyScene.panStep);
                  moved = true;
               }

               // Movement in state 1 switches to state 2. When movement stops in state 2, enterMap
               // recomputes the visible cells and returns to state 1.
               if (keys.canvas.state == 1 && moved) {
                  GameContext owner = keys.canvas;
                  owner.applyState();
                  owner.state = 2;
               }

               if (keys.canvas.state == 2 && !moved) {
                  keys.canvas.enterMap(false);
               }
            }

            if (this.state == 3) {
               this.pointer.flushPendingOffset();
            }

            if (this.state == 4) {
               this.pointer.applyRotationAnimation();
            }

            if (this.state == 1) {
               this.tileLoader.update();
               this.locationPanel.update();
            }

            if (this.state == 9) {
               this.tileLoader.update();
               // The callout keeps updating until its layout is done and the tile loader is idle.
               if (!this.locationPanel.layoutDone || !this.tileLoader.idle) {
                  this.locationPanel.update();
               }
            }

            // The compass angle and zoom bar are updated in every state except the splash.
            if (this.state != 8) {
               OrientationControl dial = this.compass;
               float rotation = this.pointer.computeRotationDegrees();
               dial.rotation = rotation;
               if (this.zoomBar != null) {
                  MarkerStyle bar = this.zoomBar;
                  MapScene barScene = bar.app.scene;
                  // Before easing, minZoom maps to 1 and zoom 10 maps to 0. For example, minZoom 2
                  // and zoom 6 give 1-4/8 = 0.5, which Easing.ease then reshapes with 5.0.
                  bar.scale = (float)Easing.ease(1.0F - (barScene.zoom - barScene.minZoom) / (10.0F - barScene.minZoom), 5.0D);
                  RenderState barKeys = bar.app.input;
                  // The bar opens (101, then 104 when full) while key 1 or 3 is zooming or in
                  // state 3, and otherwise closes (102, then 103 when closed). A state that is
                  // already moving that way is left alone.
                  boolean zooming = barKeys.key1Ramp.isActive() || barKeys.key3Ramp.isActive();
                  if (!zooming && bar.app.state != 3) {
                     if (bar.slideState != 103 && bar.slideState != 102) {
                        bar.slideState = 102;
                        bar.slideSpeed = 0.001F;
                     }
                  } else if (bar.slideState != 104 && bar.slideState != 101) {
                     bar.slideState = 101;
                     bar.slideSpeed = 2.0F;
                  }

                  // closingFrames counts only during 102, so every closing waits a fresh 60 passes
                  // before the bar shrinks.
                  if (bar.slideState != 102) {
                     bar.closingFrames = 0;
                  }

                  if (bar.slideState == 104) {
                     bar.currentHeight = bar.fullHeight;
                  } else if (bar.slideState == 103) {
                     bar.currentHeight = 2 * bar.padding + 1;
                  }

                  if (bar.slideState == 101) {
                     // Opening speeds up 1.45 times per frame from 2.0, giving steps of about 2,
                     // 2.9, 4.2 and 6.1 px, until currentHeight reaches fullHeight.
                     bar.currentHeight = (int)(bar.currentHeight + bar.slideSpeed);
                     if (bar.currentHeight > bar.fullHeight) {
                        bar.currentHeight = bar.fullHeight;
                        bar.slideSpeed = 0.0F;
                        bar.slideState = 104;
                     } else {
                        bar.slideSpeed *= 1.45F;
                     }
                  } else if (bar.slideState == 102) {
                     // Once shrinking starts at speed 0.001, each pass still loses at least 1 px,
                     // because (int) truncates h-0.001 down to h-1. The speed only counts once it
                     // has passed 1, after about 19 growth steps of 1.45.
                     ++bar.closingFrames;
                     if (bar.closingFrames > 60) {
                        bar.currentHeight = (int)(bar.currentHeight - bar.slideSpeed);
                        if (bar.currentHeight < 2 * bar.padding + 1) {
                           bar.currentHeight = 2 * bar.padding + 1;
                           bar.slideSpeed = 0.0F;
                           bar.slideState = 103;
                        } else {
                           bar.slideSpeed *= 1.45F;
                        }
                     }

                     // Clearing frameDrawn keeps state-1 frames redrawing while the bar is
                     // closing.
                     bar.app.frameDrawn = false;
                  }
               }
            }

            this.ready = true;
         }

         // frameStart now holds the time the locked update took.
         this.frameStart = System.currentTimeMillis() - this.frameStart;
         // States 1 and 9 drop timing and debt, so they draw on every pass.
         if (this.state == 1 || this.state == 9) {
            this.frameStart = 0L;
            this.frameDebt = 0;
         }

         // The cursor offset moves by one border step per rendered frame while an arrow key is
         // held.
         if (this.frameDebt <= 0) {
            this.updateMillis = System.currentTimeMillis();
            RenderState panKeys = this.input;
            int keyStates = panKeys.canvas.getKeyStates();
            MapTiler tiler = panKeys.canvas.cursor;
            if ((keyStates & LEFT_PRESSED) != 0) {
               tiler.offsetX -= tiler.borderLeft;
               tiler.clampOffset();
            }

            if ((keyStates & RIGHT_PRESSED) != 0) {
               tiler.offsetX += tiler.borderLeft;
               tiler.clampOffset();
            }

            if ((keyStates & DOWN_PRESSED) != 0) {
               tiler.offsetY += tiler.borderTop;
               tiler.clampOffset();
            }

            if ((keyStates & UP_PRESSED) != 0) {
               tiler.offsetY -= tiler.borderTop;
               tiler.clampOffset();
            }

            // firePressed and key0Pressed are one-shot. keyPressed sets them, keyReleased never
            // clears them, and they are reset here when consumed.
            if (panKeys.firePressed) {
               panKeys.firePressed = false;
               tiler.selectAtCursor();
            }

            if (panKeys.key0Pressed) {
               panKeys.key0Pressed = false;
               panKeys.canvas.pointer.snapRotation();
            }

            this.render();
            this.flushGraphics();
            this.updateMillis = System.currentTimeMillis() - this.updateMillis;
            // Sleeps out the 30 ms budget: an 8 ms update plus a 12 ms draw leaves 10 ms. With 5
            // ms or less left it sleeps 5 and adds the shortfall to the debt. For example, 10 plus
            // 40 gives -20, so debt becomes 20 and the next pass, if its update takes 10 ms, skips
            // drawing and pays 20 off.
            this.sleepMillis = 30L - this.frameStart - this.updateMillis;
            if (this.sleepMillis <= 5L) {
               try {
                  Thread.sleep(5L);
               } catch (InterruptedException e) {
               }

               this.frameDebt = (int)((long)this.frameDebt - this.sleepMillis);
            } else {
               try {
                  Thread.sleep(this.sleepMillis);
               } catch (InterruptedException e) {
               }
            }
         } else {
            // No drawing this pass; the debt shrinks by what is left of the 30 ms budget.
            this.frameDebt = (int)((long)this.frameDebt - (30L - this.frameStart));
         }
      }

   }

   /**
    * Ignored during construction and when the size has not changed. Under the lock it redoes
    * layout for every part, keeps the first marker's feature as pending, resets the tiles,
    * dismisses the panel and clears frameDrawn and ready, so the next frame waits for an update
    * pass.
    */
   protected final void sizeChanged(int newWidth, int newHeight) {
      if (this.initialized) {
         if (this.width != newWidth || this.height != newHeight) {
            synchronized(this.stateLock) {
               this.layout(newWidth, newHeight);
               this.scene.resize(newWidth, newHeight);
               this.softKeys.setLayout(newWidth, newHeight);
               this.locationPanel.resize(newWidth, newHeight);
               SelectionCallout panel = this.locationPanel;
               if (panel.markers != null && panel.markers[0] != null && panel.markers[0].feature != null) {
                  panel.setPendingFeature(panel.markers[0].feature);
               }

               this.tileLoader.reset();
               this.locationPanel.dismiss(true);
               this.frameDrawn = false;
               this.ready = false;
            }
         }
      }

   }

   /**
    * Soft keys act at once through commandAction. Other keys only set RenderState flags for run()
    * to consume, and arrow keys are left to getKeyStates polling.
    */
   protected final void keyPressed(int keyCode) {
      RenderState keys = this.input;
      SoftKeyBar bar = keys.canvas.softKeys;
      // Either layout sends each soft key code to its own command; the rotated one checks the right
      // key first.
      if (bar.isRotated()) {
         if (keyCode == bar.rightKeyCode && bar.rightCommand != null) {
            bar.listener.commandAction(bar.rightCommand, bar.canvas);
         } else if (keyCode == bar.leftKeyCode && bar.leftCommand != null) {
            bar.listener.commandAction(bar.leftCommand, bar.canvas);
         }
      } else if (keyCode == bar.leftKeyCode && bar.leftCommand != null) {
         bar.listener.commandAction(bar.leftCommand, bar.canvas);
      } else if (keyCode == bar.rightKeyCode && bar.rightCommand != null) {
         bar.listener.commandAction(bar.rightCommand, bar.canvas);
      }

      if (keyCode == KEY_NUM1) {
         keys.key1Held = true;
      }

      if (keyCode == KEY_NUM3) {
         keys.key3Held = true;
      }

      if (keyCode == KEY_NUM0) {
         keys.key0Pressed = true;
      }

      if (keyCode == KEY_NUM7) {
         keys.key7Held = true;
      }

      if (keyCode == KEY_NUM9) {
         keys.key9Held = true;
      }

      // Fire goes through the game-action mapping, so whatever key the device maps to FIRE sets
      // the flag.
      if (keys.canvas.getGameAction(keyCode) == FIRE) {
         keys.firePressed = true;
      }

   }

   /**
    * Only the held keys are cleared here.
    */
   protected final void keyReleased(int keyCode) {
      RenderState keys = this.input;
      if (keyCode == KEY_NUM1) {
         keys.key1Held = false;
      }

      if (keyCode == KEY_NUM3) {
         keys.key3Held = false;
      }

      if (keyCode == KEY_NUM7) {
         keys.key7Held = false;
      }

      if (keyCode == KEY_NUM9) {
         keys.key9Held = false;
      }

   }

   /**
    * The drag goes to whatever the press landed on; a press on the compass also sends its drags to
    * the soft-key bar.
    */
   protected final void pointerDragged(int x, int y) {
      if (this.softKeyTouched || this.dialTouched) {
         this.softKeys.handlePointer(x, y);
      } else {
         this.pointer.onPointerDragged(x, y);
      }

   }

   /**
    * The soft keys get the first look, then the compass icon on the side that matches the soft-key
    * rotation. Only a press that hits neither reaches the map controller.
    */
   protected final void pointerPressed(int x, int y) {
      this.softKeyTouched = this.softKeys.handlePointer(x, y);
      OrientationControl dial = this.compass;
      if (dial.canvas.softKeys.isRotated()) {
         if (dial.hitsRightIcon(x, y)) {
            dial.pressed = true;
         }
      } else if (dial.hitsLeftIcon(x, y)) {
         dial.pressed = true;
      }

      this.dialTouched = dial.pressed;
      if (!this.softKeyTouched && !this.dialTouched) {
         this.pointer.onPointerPressed(x, y);
      }

   }

   /**
    * Runs under the lock because commandAction and snapRotation can change the state. Soft-key
    * commands fire only when the release falls inside the key image's area in its corner, and the
    * pressed flags are cleared whether or not one fired. The compass snaps its rotation only when
    * the release is still over its icon.
    */
   protected final void pointerReleased(int x, int y) {
      synchronized(this.stateLock) {
         if (this.softKeyTouched) {
            SoftKeyBar bar = this.softKeys;
            int screenW = bar.canvas.getWidth();
            int screenH = bar.canvas.getHeight();
            if (bar.isRotated()) {
               if (bar.rightImages[0] != null && x > screenW - bar.rightImages[0].getWidth() && y > screenH - bar.rightImages[0].getHeight()) {
                  bar.listener.commandAction(bar.rightCommand, bar.canvas);
               }

               if (bar.leftImages[0] != null && x < bar.leftImages[0].getWidth() && y > screenH - bar.leftImages[0].getHeight()) {
                  bar.listener.commandAction(bar.leftCommand, bar.canvas);
               }
            } else {
               if (bar.rightImages[0] != null && x > screenW - bar.rightImages[0].getWidth() && y < bar.rightImages[0].getHeight()) {
                  bar.listener.commandAction(bar.rightCommand, bar.canvas);
               }

               if (bar.leftImages[0] != null && x > screenW - bar.leftImages[0].getWidth() && y > screenH - bar.leftImages[0].getHeight()) {
                  bar.listener.commandAction(bar.leftCommand, bar.canvas);
               }
            }

            bar.leftPressed = false;
            bar.rightPressed = false;
            bar.pointerDown = false;
         } else if (this.dialTouched) {
            OrientationControl dial = this.compass;
            if (dial.pressed) {
               if (dial.canvas.softKeys.isRotated()) {
                  if (dial.hitsRightIcon(x, y)) {
                     dial.canvas.pointer.snapRotation();
                  }
               } else if (dial.hitsLeftIcon(x, y)) {
                  dial.canvas.pointer.snapRotation();
               }
            }

            dial.pressed = false;
         } else {
            this.pointer.onPointerReleased(x, y);
         }
      }

   }

   /**
    * Same as enterMap(false): tiles and the panel are reset and the visible cells recomputed.
    */
   public final void refreshPicks() {
      this.enterMap(false);
   }

   /**
    * Returns to state 1, rebuilding the soft keys and the list of lat/lon cells visible on screen.
    * keepSelection true, as the cancel command passes, leaves tiles and the location panel as they
    * are.
    */
   public final void enterMap(boolean keepSelection) {
      synchronized(this.stateLock) {
         // applyState returns false when leaving state 0, or when the state-4 callout path has moved
         // to state 9. In both cases the map is not entered and the state stays as applyState left
         // it.
         if (this.applyState()) {
            this.softKeys.clearSoftKeys();
            this.softKeys.setSoftKey(this.menuCommand, this.menuIcon);
            if (!this.touchSupported) {
               this.softKeys.setSoftKey(this.selectCommand, this.selectIcon);
            }

            this.softKeys.pointerDown = false;
            if (!keepSelection) {
               this.tileLoader.reset();
               this.locationPanel.dismiss(false);
            }

            // coords[0] holds latitude and coords[1] longitude.
            float[] coords = new float[2];
            this.pickedCells.removeAllElements();

            // sample a 5x5 grid of screen points and collect the distinct lat/lon cells hit on the globe
            for(int row = 0; row < 5; ++row) {
               for(int col = 0; col < 5; ++col) {
                  MapScene pickScene = this.scene;
                  // Samples viewport fractions 0.1, 0.3, 0.5, 0.7 and 0.9 on each axis; for index
                  // 4, 0.25*4*0.8+0.1 = 0.9. World.pick takes these normalised coordinates, and
                  // scope -1 lets every node be hit.
                  float pickY = 0.25F * (float)col * 0.8F + 0.1F;
                  float pickX = 0.25F * (float)row * 0.8F + 0.1F;
                  RayIntersection intersection = new RayIntersection();
                  if (pickScene.world.pick(-1, pickX, pickY, pickScene.world.getActiveCamera(), intersection)) {
                     // Texture S maps 0..1 onto longitude -180..180, and T maps 0..1 onto latitude
                     // 90 down to -90. For example, S 0.75 gives longitude 90 and T 0.25 gives
                     // latitude 45.
                     coords[1] = intersection.getTextureS(0) * 360.0F - 180.0F;
                     coords[0] = 90.0F - intersection.getTextureT(0) * 180.0F;
                  } else {
                     coords[1] = Float.NaN;
                     coords[0] = Float.NaN;
                  }

                  // Points that miss the globe give NaN and are skipped.
                  if (!Float.isNaN(coords[0]) && !Float.isNaN(coords[1])) {
                     boolean found = false;
                     int latIndex = PlaceDatabase.latitudeIndex(coords[0]);
                     int lonIndex = PlaceDatabase.longitudeIndex(coords[1]);

                     // Pairs sit at even indices. With at most 25 samples the linear search stays
                     // small.
                     for(int k = 0; k < this.pickedCells.size(); k += 2) {
                        Integer cellLat = (Integer)this.pickedCells.elementAt(k);
                        Integer cellLon = (Integer)this.pickedCells.elementAt(k + 1);
                        if (cellLat.intValue() == latIndex && cellLon.intValue() == lonIndex) {
                           found = true;
                           break;
                        }
                     }

                     if (!found) {
                        this.pickedCells.addElement(new Integer(latIndex));
                        this.pickedCells.addElement(new Integer(lonIndex));
                     }
                  }
               }
            }

            // The panel receives this same Vector, which the next enterMap clears and refills.
            this.locationPanel.cellCoords = this.pickedCells;
            // Clearing both flags makes the new state-1 frame draw only after one update pass.
            this.frameDrawn = false;
            this.ready = false;
            this.state = 1;
         }

      }
   }

   /**
    * These enter methods run applyState for its exit work and then set their state, whatever
    * applyState returns.
    */
   public final void showIdle() {
      this.applyState();
      this.state = 0;
   }

   public final void enterDrag() {
      this.applyState();
      this.state = 5;
   }

   public final void enterFling() {
      this.applyState();
      this.state = 6;
   }

   public final void enterFlyTo() {
      this.applyState();
      this.state = 10;
   }

   public final void enterLongPress() {
      this.applyState();
      this.state = 3;
   }

   public final void enterAnimation() {
      this.applyState();
      this.state = 4;
   }

   /**
    * Exit work for the current state, after resetting state to 0. Leaving 1 rebuilds the soft keys
    * to just the menu and clears frameDrawn, leaving 8 drops the splash image, leaving 10 makes a
    * major pending feature the focus, and leaving 4 may switch to the callout. Returns true for
    * states 1 to 10 except that callout path, and false for 0 or any other value.
    */
   private boolean applyState() {
      int previous = this.state;
      this.state = 0;
      switch (previous) {
         case 1:
            this.softKeys.clearSoftKeys();
            this.softKeys.setSoftKey(this.menuCommand, this.menuIcon);
            this.frameDrawn = false;
            return true;
         case 2:
            return true;
         case 3:
            return true;
         case 4:
            // Leaving state 4 with a callout request goes to state 9 instead and returns false, so
            // enterMap does not overwrite it. The nested call sees state 0 and does nothing.
            if (this.calloutRequested) {
               this.calloutRequested = false;
               this.state = 0;
               this.applyState();
               SelectionCallout panel = this.locationPanel;
               // The selected marker's feature is kept as pending before panel.reset runs.
               if (panel.selectedMarker != null) {
                  panel.pendingFeature = panel.selectedMarker.feature;
               }

               panel.reset();
               this.tileLoader.reset();
               this.softKeys.clearSoftKeys();
               this.softKeys.setSoftKey(this.cancelCommand, this.cancelIcon);
               // The more key is offered only when the pending feature has a flag.
               if (this.locationPanel.pendingFeature.hasFlag()) {
                  this.softKeys.setSoftKey(this.moreCommand, this.moreIcon);
               }

               this.state = 9;
               return false;
            }

            return true;
         case 5:
            return true;
         case 6:
            return true;
         case 7:
            return true;
         case 8:
            this.splashImage = null;
            return true;
         case 9:
            return true;
         case 10:
            if (this.locationPanel.pendingFeature.isMajor()) {
               this.locationPanel.focusFeature = this.locationPanel.pendingFeature;
            }

            return true;
         default:
            return false;
      }
   }

   public final PlaceDatabase getPlaces() {
      return this.places;
   }

   public final int getState() {
      return this.state;
   }

   public final MapScene getScene() {
      return this.scene;
   }

   public final SelectionCallout getLocationPanel() {
      return this.locationPanel;
   }

   public final MapController getPointer() {
      return this.pointer;
   }

   public final CountryMenu getCountryMenu() {
      return this.countryMenu;
   }

   public final MainMenu getSettings() {
      return this.settings;
   }

   /**
    * Makes the next state-1 pass draw again.
    */
   public final void resetRedraw() {
      this.frameDrawn = false;
   }

   /**
    * Takes effect on the next exit from state 4.
    */
   public final void requestCallout() {
      this.calloutRequested = true;
   }

   public final void setFlyTarget(SearchResult target) {
      this.flyTarget = target;
   }

   public final SearchResult getFlyTarget() {
      return this.flyTarget;
   }

   public final void clearFlyTarget() {
      this.flyTarget = null;
   }

   public final TileLoader getTileLoader() {
      return this.tileLoader;
   }

   /**
    * Ignored while the splash is showing and for other displayables. Each command is a distinct
    * object, so at most one branch matches.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (displayable == this && this.state != 8) {
         if (command == this.menuCommand) {
            MainMenu menu = this.settings;
            menu.returnScreen = this;
            // Stops the render loop through the menu's canvas reference before the menu is shown;
            // showNotify resumes it when this canvas returns.
            menu.canvas.pause();
            WorldAtlasMIDlet.getDisplay().setCurrent(menu.mainMenu);
         }

         if (command == this.selectCommand) {
            if (this.state == 7) {
               this.cursor.selectAtCursor();
            } else {
               // Entering cursor mode swaps in cancel, plus select without touch, and centres the
               // cursor.
               this.applyState();
               this.softKeys.clearSoftKeys();
               this.softKeys.setSoftKey(this.cancelCommand, this.cancelIcon);
               if (!this.touchSupported) {
                  this.softKeys.setSoftKey(this.selectCommand, this.selectIcon);
               }

               MapTiler tiler = this.cursor;
               // The cursor opens centred.
               tiler.offsetX = tiler.maxX / 2;
               tiler.offsetY = tiler.maxY / 2;
               this.state = 7;
            }
         }

         if (command == this.cancelCommand) {
            // true keeps the current tiles and panel.
            this.enterMap(true);
         }

         if (command == this.moreCommand) {
            // The more key is set only when the pending feature has a flag (see applyState), and
            // the shown feature is read as a CountryPlace.
            CountryPlace country = (CountryPlace)this.locationPanel.shownFeature;
            this.countryMenu.showCountry(country.countryCode);
            this.countryMenu.onDisplayed(this);
         }
      }

   }

   /**
    * Each new loading step restarts the bar at 0 with its own label.
    */
   public final void setStatus(String text) {
      this.loadText = text;
      this.loadComplete = false;
      this.loadPercent = 0.0D;
   }

   /**
    * Shows 100 % and leaves the splash through enterMap, whose applyState drops the splash image.
    */
   public final void onLoadComplete() {
      this.loadComplete = true;
      this.loadPercent = 100.0D;
      this.enterMap(false);
   }

   /**
    * Takes a 0..1 fraction and keeps two decimals: 0.123456 gives floor(1234.56)/100 = 12.34.
    */
   public final void setProgress(float progress) {
      this.loadPercent = Math.floor((double)(progress * 10000.0F)) / 100.0D;
   }

   /**
    * Static accessors for other classes. Both setters return the value they assign.
    */
   static PlaceDatabase setPlaces(GameContext context, PlaceDatabase places) {
      return context.places = places;
   }

   static SelectionCallout setLocationPanel(GameContext context, SelectionCallout panel) {
      return context.locationPanel = panel;
   }

   static PlaceDatabase placesOf(GameContext context) {
      return context.places;
   }

   static {
      // Nine factors, from 2.2 down to 1.15. maxDimension stays -1 until the first layout.
      zoomLevels = new float[]{2.2F, 1.95F, 1.5F, 1.3F, 1.26F, 1.21F, 1.18F, 1.16F, 1.15F};
      maxDimension = -1;
   }
}

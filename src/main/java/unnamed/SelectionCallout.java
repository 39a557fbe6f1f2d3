/*
 * Builds the map's pick layer step by step and draws the info callout for one chosen place. Each
 * update call handles one zoom step: it pins the pending place into slot 0, then walks the enabled
 * layer grids over the listed cells, filling up to 40 screen markers and label candidates. On the
 * final step it settles label positions by random search and moves the pointer to any focus place.
 * selectAt turns a tap into a selected marker, paintLabels and paintCallout draw the results, and
 * dismiss or reset clear the state so the next run of update calls starts again from step 0.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionCallout {
    /**
     * Starts at half the canvas height from resize; choosing a marker replaces it with the content
     * height, so the callout box fits its title, icon band and rows.
     */
    public int calloutHeight;
    public int calloutMargin;
    public int calloutWidth;
    /**
     * Flat list of Integer pairs, x then y, naming the grid cells loadLayer scans; no code in this
     * class fills it, so it must be set before update reaches any enabled layer.
     */
    public Vector cellCoords;
    /**
     * Place to select once the layout finishes; update looks for it among the markers and clears
     * it whether or not it was found.
     */
    public Place focusFeature;
    private PlaceDatabase featureIndex;
    public GameContext mapCanvas;
    /**
     * Up to 40 slots filled from index 0 with no gaps, so every loop stops at the first null; slot
     * 0 holds the pending place when one was set.
     */
    public ScreenMarker[] markers;
    /**
     * Place to pin into slot 0 on the next update, where it becomes shownFeature and this field is
     * cleared.
     */
    public Place pendingFeature;
    /**
     * Place whose details paintCallout draws; loadLayer skips it so it is not added a second time.
     */
    public Place shownFeature;
    private LayersForm layerMask;
    /**
     * Set on the last zoom step; from then on update returns at once until reset clears it.
     */
    public boolean layoutDone;
    private int arrowLeft;
    private int arrowWidth;
    private int cornerRadius;
    private int hitRadius;
    /**
     * Lets dismiss(false) keep a place set by setPendingFeature for one more round instead of
     * dropping it.
     */
    private boolean hasPendingFeature;
    private LabelPlacer labelLayout;
    private int markerCount;
    private boolean markersFull;
    private Image shadowImage;
    public ScreenMarker selectedMarker;
    private int textPadding;
    /**
     * When true, update loads no layer grids for the current step.
     */
    private boolean zoomedOut;
    /**
     * Index into GameContext.zoomLevels and into the first dimension of each layer grid; it
     * advances by one per update call.
     */
    private int zoomStep;
    /**
     * Cached references to the database grids, indexed by zoom step, cell x and cell y, with each
     * cell a Vector of places.
     */
    private Vector[][][] layer0Cells;
    private Vector[][][] layer4Cells;
    private Vector[][][] layer2Cells;
    private Vector[][][] layer5Cells;
    private Vector[][][] layer6Cells;
    private Vector[][][] layer3Cells;
    private Vector[][][] layer1Cells;
    private Vector[][][] layer7Cells;
    private Vector[][][] layer8Cells;
    private Vector[][][] layer9Cells;
    private Place currentFeature;
    /**
     * Scratch buffers reused by every projection so no arrays are made per place; setScreenPos
     * copies screenXY before the next projection overwrites it.
     */
    private float[] projectedPoint = new float[4];
    private int[] screenXY = new int[2];
    /**
     * Face 64 is proportional; the title is bold medium, rows plain small and values bold small,
     * and the callout height formula is built from these heights.
     */
    private final Font titleFont = Font.getFont(64, 1, 0);
    private final Font rowFont = Font.getFont(64, 0, 8);
    private final Font valueFont = Font.getFont(64, 1, 8);
    /**
     * Vertical distance used when placing the pointer above a selected marker.
     */
    private int anchorOffset = 0;

    public SelectionCallout(GameContext canvas, PlaceDatabase placeDatabase) {
        this.mapCanvas = canvas;
        this.featureIndex = placeDatabase;
        this.layerMask = this.mapCanvas.getSettings().layersScreen;
        this.labelLayout = new LabelPlacer();
        resize(canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Every size scales with the canvas; for 240x320 the diagonal is 400, giving hitRadius 40,
     * calloutHeight 160, calloutWidth 210, margin 16, cornerRadius 28, textPadding 5, anchorOffset
     * 33 and arrowWidth 28.
     */
    public void resize(int width, int height) {
        int diag = (int) Math.sqrt((width * width) + (height * height));
        this.hitRadius = diag / 10;
        this.calloutHeight = height / 2;
        this.calloutWidth = (width * 7) / 8;
        if (this.calloutWidth > 400) {
            this.calloutWidth = 400;
        }
        this.calloutMargin = height / 20;
        this.cornerRadius = diag / 14;
        this.textPadding = width / 45;
        this.anchorOffset = diag / 12;
        this.arrowWidth = diag / 14;
        // Centres the arrow base under the box: with width 210 and arrow 28 this gives 105 - 14 =
        // 91 from the box's left edge.
        this.arrowLeft = (this.calloutWidth / 2) - (this.arrowWidth / 2);
    }

    public final void update() {
        if (this.layoutDone) {
            return;
        }
        // The call that finds zoomStep already at the last index still loads that step, then runs
        // the layout below; with four zoom levels, calls one to three load steps 0 to 2 and call
        // four loads step 3 and lays out.
        if (this.zoomStep == GameContext.zoomLevels.length - 1) {
            this.layoutDone = true;
        }
        if (this.pendingFeature != null) {
            Place place = this.pendingFeature;
            MapScene scene = this.mapCanvas.getScene();
            float[] point = this.projectedPoint;
            scene.globe.projectPoint(place.latitude, place.longitude, point, this.mapCanvas.getTileLoader().getTileAngle());
            this.mapCanvas.getScene().toScreen(this.projectedPoint, this.screenXY);
            // The array is made on demand because reset sets it to null.
            if (this.markers == null) {
                this.markers = new ScreenMarker[40];
            }
            this.markers[0] = new ScreenMarker(this);
            this.markers[0].setScreenPos(this.screenXY);
            this.markers[0].feature = this.pendingFeature;
            this.labelLayout.addLabel(this.pendingFeature, this.screenXY[0], this.screenXY[1]);
            // The count goes up even though the place always lands in slot 0, so later places fill
            // from slot 1 when this happens on the first call.
            this.markerCount++;
            if (this.markerCount >= 40) {
                this.markersFull = true;
            }
            this.shownFeature = this.pendingFeature;
            this.pendingFeature = null;
        }
        if (!this.markersFull) {
            this.zoomedOut = false;
            // While the markers are not full, a step is skipped when the scene zoom is greater
            // than the previous zoom level's value; once they are full, the last value is kept.
            if (this.zoomStep != 0 && GameContext.zoomLevels[this.zoomStep - 1] < this.mapCanvas.getScene().zoom) {
                this.zoomedOut = true;
            }
            if (this.markers == null) {
                this.markers = new ScreenMarker[40];
            }
        }
        // Layers are loaded in this fixed order, so when the 40 slots run out, the places of the
        // later layers are the ones left off.
        if (!this.zoomedOut) {
            if (this.layerMask.isLayerEnabled(4)) {
                if (this.layer4Cells == null) {
                    this.layer4Cells = this.featureIndex.seaGrids;
                }
                loadLayer(this.layer4Cells);
            }
            if (this.layerMask.isLayerEnabled(0)) {
                if (this.layer0Cells == null) {
                    this.layer0Cells = this.featureIndex.countryGrids;
                }
                loadLayer(this.layer0Cells);
            }
            if (this.layerMask.isLayerEnabled(2)) {
                if (this.layer2Cells == null) {
                    this.layer2Cells = this.featureIndex.capitalGrids;
                }
                loadLayer(this.layer2Cells);
            }
            if (this.layerMask.isLayerEnabled(5)) {
                if (this.layer5Cells == null) {
                    this.layer5Cells = this.featureIndex.mountainGrids;
                }
                loadLayer(this.layer5Cells);
            }
            if (this.layerMask.isLayerEnabled(6)) {
                if (this.layer6Cells == null) {
                    this.layer6Cells = this.featureIndex.riverGrids;
                }
                loadLayer(this.layer6Cells);
            }
            if (this.layerMask.isLayerEnabled(3)) {
                if (this.layer3Cells == null) {
                    this.layer3Cells = this.featureIndex.lakeGrids;
                }
                loadLayer(this.layer3Cells);
            }
            if (this.layerMask.isLayerEnabled(1)) {
                if (this.layer1Cells == null) {
                    this.layer1Cells = this.featureIndex.cityGrids;
                }
                loadLayer(this.layer1Cells);
            }
            if (this.layerMask.isLayerEnabled(7)) {
                if (this.layer7Cells == null) {
                    this.layer7Cells = this.featureIndex.capeGrids;
                }
                loadLayer(this.layer7Cells);
            }
            if (this.layerMask.isLayerEnabled(8)) {
                if (this.layer8Cells == null) {
                    this.layer8Cells = this.featureIndex.islandGrids;
                }
                loadLayer(this.layer8Cells);
            }
            if (this.layerMask.isLayerEnabled(9)) {
                if (this.layer9Cells == null) {
                    this.layer9Cells = this.featureIndex.desertGrids;
                }
                loadLayer(this.layer9Cells);
            }
        }
        if (this.layoutDone) {
            if (this.focusFeature != null) {
                Place focusFeature = this.focusFeature;
                this.selectedMarker = null;
                if (this.markers != null) {
                    // Stops at the first empty slot, since slots fill from 0 with no gaps.
                    for (int i = 0; i < this.markers.length && this.markers[i] != null; i++) {
                        if (this.markers[i].feature == focusFeature) {
                            this.selectedMarker = this.markers[i];
                            break;
                        }
                    }
                    if (this.selectedMarker != null) {
                        // Rows times row height, plus title height, plus getFlagBandHeight as the icon
                        // band, plus padding. paintCallout uses the same layout.
                        this.calloutHeight = (this.selectedMarker.feature.getInfoRowCount() * this.rowFont.getHeight()) + this.titleFont.getHeight() + this.selectedMarker.feature.getFlagBandHeight() + this.textPadding;
                        // The pointer is placed relative to the marker; for a 320-high canvas with
                        // calloutHeight 100, margin 16 and anchorOffset 33, (160 - 100 - 16) = 44,
                        // so y becomes screenY - (33 - 44) = screenY + 11.
                        this.mapCanvas.requestCallout();
                        this.mapCanvas.getPointer().moveToPoint(this.selectedMarker.screenPos[0], this.selectedMarker.screenPos[1] - (this.anchorOffset - (((this.mapCanvas.getHeight() / 2) - this.calloutHeight) - this.calloutMargin)));
                    }
                }
                this.focusFeature = null;
            }
            LabelPlacer labelLayout = this.labelLayout;
            // Fixed candidates stay at angle 0, and the rest start at random angles so the search
            // below begins from a spread-out layout.
            Random random = new Random();
            for (int i2 = 0; i2 < labelLayout.candidates.size(); i2++) {
                LabelCandidate candidate = (LabelCandidate) labelLayout.candidates.elementAt(i2);
                if (candidate.fixed) {
                    candidate.box.angle = 0;
                } else {
                    candidate.box.angle = random.nextInt(360);
                }
            }
            LabelPlacer.updatePositions(labelLayout.candidates);
            float bestOverlap = labelLayout.overlapArea(labelLayout.candidates);
            // try random layouts with a shrinking radius and keep the one with the least overlap
            float r = 360.0f;
            // The radius runs 360, 306, 260 and so on, for 20 rounds before dropping below 15,
            // which makes 600 calls to placeLabels; a layout is kept only if its overlap is
            // strictly smaller, so ties keep the earlier one.
            while (r > 15.0f) {
                for (int i3 = 0; i3 < 30; i3++) {
                    Vector layout = labelLayout.placeLabels((int) r);
                    float newOverlap = labelLayout.overlapArea(layout);
                    if (newOverlap < bestOverlap) {
                        labelLayout.candidates = layout;
                        bestOverlap = newOverlap;
                    }
                }
                r *= 0.85f;
            }
            // paintLabels draws label text only after this flag is set, so labels stay hidden
            // until the layout is finished.
            labelLayout.labelsChanged = true;
            this.mapCanvas.resetRedraw();
        }
        // The step stops at the last index, so each later call re-enters the final-step branch
        // until layoutDone short-circuits it.
        if (this.zoomStep < GameContext.zoomLevels.length - 1) {
            this.zoomStep++;
        }
    }

    private void loadLayer(Vector[][][] cells) {
        // Only the grid for the current zoom step is read; if it is null, nothing is added and no
        // redraw is requested.
        int i = this.zoomStep;
        if (cells[i] != null) {
            // Steps by two because each cell takes an x entry followed by a y entry.
            for (int k = 0; k < this.cellCoords.size(); k += 2) {
                int x = ((Integer) this.cellCoords.elementAt(k)).intValue();
                int y = ((Integer) this.cellCoords.elementAt(k + 1)).intValue();
                if (cells[i] != null && cells[i][x] != null && cells[i][x][y] != null) {
                    // The loop also ends once all 40 slots are filled, leaving the rest of the
                    // cell unread.
                    for (int j = 0; j < cells[i][x][y].size() && !this.markersFull; j++) {
                        this.currentFeature = (Place) cells[i][x][y].elementAt(j);
                        // The shown feature is skipped, as it already sits in slot 0.
                        if (this.currentFeature == this.shownFeature) {
                            continue;
                        }
                        this.mapCanvas.getScene().globe.projectPoint(this.currentFeature.latitude, this.currentFeature.longitude, this.projectedPoint, this.mapCanvas.getTileLoader().getTileAngle());
                        this.mapCanvas.getScene().toScreen(this.projectedPoint, this.screenXY);
                        // Bounds are strict, so a place projected onto column 0, row 0 or the
                        // exact width or height gets no marker.
                        if (this.screenXY[0] > 0 && this.screenXY[0] < this.mapCanvas.getWidth() && this.screenXY[1] > 0 && this.screenXY[1] < this.mapCanvas.getHeight()) {
                            this.markers[this.markerCount] = new ScreenMarker(this);
                            this.markers[this.markerCount].setScreenPos(this.screenXY);
                            this.markers[this.markerCount].feature = this.currentFeature;
                            this.labelLayout.addLabel(this.currentFeature, this.screenXY[0], this.screenXY[1]);
                            this.markerCount++;
                            if (this.markerCount >= 40) {
                                this.markersFull = true;
                            }
                        }
                    }
                }
            }
            // A redraw is asked for after each loaded layer, so markers appear as they are found.
            this.mapCanvas.resetRedraw();
        }
    }

    /**
     * Country labels are checked first and take priority over markers; if no label contains the
     * tap, the nearest major marker within hitRadius wins.
     */
    public final void selectAt(int x, int y) {
        this.selectedMarker = null;
        int dist = Integer.MAX_VALUE;
        LabelPlacer labels = this.labelLayout;
        int nearestIdx = 0;
        boolean found = false;
        while (true) {
            if (nearestIdx >= labels.candidates.size()) {
                break;
            }
            LabelCandidate candidate = (LabelCandidate) labels.candidates.elementAt(nearestIdx);
            // Needs a country that is also major, tapped strictly inside its label box; the first
            // matching candidate wins, not the closest one.
            if (candidate.place.isCountry() && candidate.place.isMajor() && x > candidate.box.x && x < candidate.box.x + candidate.box.width && y > candidate.box.y && y < candidate.box.y + candidate.box.height) {
                // The label anchor is kept in hitX and hitY, then read back below as the
                // screen position.
                labels.hitX = candidate.anchorX;
                labels.hitY = candidate.anchorY;
                labels.hitPlace = candidate.place;
                found = true;
                break;
            }
            nearestIdx++;
        }
        if (found) {
            this.selectedMarker = new ScreenMarker(this);
            this.selectedMarker.screenPos = new int[]{this.labelLayout.hitX, this.labelLayout.hitY};
            this.selectedMarker.feature = this.labelLayout.hitPlace;
        } else {
            // Keeps the closest major marker whose distance is under hitRadius; with hitRadius 40,
            // markers at 30 and 35 pixels give the one at 30, and a marker at exactly 40 is never
            // picked.
            for (int i = 0; i < this.markers.length && this.markers[i] != null; i++) {
                int diffX = this.markers[i].screenPos[0] - x;
                int diffY = this.markers[i].screenPos[1] - y;
                // The distance is cut to an int, so 39.9 counts as 39.
                int cur_dist = (int) Math.sqrt((diffX * diffX) + (diffY * diffY));
                if (this.markers[i].feature.isMajor() && cur_dist < this.hitRadius && cur_dist < dist) {
                    dist = cur_dist;
                    this.selectedMarker = this.markers[i];
                }
            }
        }
        if (this.selectedMarker != null) {
            // Same height and pointer placement as the focus path in update, so the callout is
            // sized and anchored the same way for a tap.
            this.calloutHeight = (this.selectedMarker.feature.getInfoRowCount() * this.rowFont.getHeight()) + this.titleFont.getHeight() + this.selectedMarker.feature.getFlagBandHeight() + this.textPadding;
            this.mapCanvas.requestCallout();
            this.mapCanvas.getPointer().moveToPoint(this.selectedMarker.screenPos[0], this.selectedMarker.screenPos[1] - (this.anchorOffset - (((this.mapCanvas.getHeight() / 2) - this.calloutHeight) - this.calloutMargin)));
        }
    }

    public final void paintLabels(Graphics g) {
        // Markers are drawn in slot order, so later slots paint over earlier ones where they
        // overlap.
        g.setFont(Font.getFont(64, 0, 8));
        for (int i = 0; i < this.markers.length && this.markers[i] != null; i++) {
            ScreenMarker current = this.markers[i];
            current.feature.drawMarker(g, current.screenPos[0], current.screenPos[1]);
        }
        LabelPlacer labelLayout = this.labelLayout;
        // Label text is drawn with each candidate's own font once the layout has finished.
        if (labelLayout.labelsChanged) {
            for (int i2 = 0; i2 < labelLayout.candidates.size(); i2++) {
                LabelCandidate c = (LabelCandidate) labelLayout.candidates.elementAt(i2);
                c.font.drawString(g, c.label, c.box.x, c.box.y, 0);
            }
        }
    }

    public final void paintCallout(Graphics g) {
        Graphics gShadow;
        int canvasWidth = this.mapCanvas.getWidth();
        // j is the callout's left edge, with the box centred on the canvas.
        int j = (canvasWidth - this.calloutWidth) / 2;
        int arrowStart = this.arrowLeft + j;
        int arrowEnd = this.arrowWidth + arrowStart;
        // The arrow tip is the screen point of slot 0, so markers[0] must hold the shown place
        // when this is called.
        int tipLeft = this.markers[0].screenPos[0];
        int tipBottom = this.calloutMargin + this.calloutHeight;
        int tipTop = this.markers[0].screenPos[1];
        if (this.shadowImage == null) {
            // With the marker at or above the top edge the shadow cannot be built; nothing is
            // drawn and refreshPicks is called instead.
            if (canvasWidth > 0 && tipTop > 0) {
                // Mask as tall as the space above the marker: white marks the box and arrow and
                // black the rest, and it is later read back per pixel.
                Image m = Image.createImage(canvasWidth, tipTop);
                gShadow = m.getGraphics();
                gShadow.setColor(0);
                gShadow.fillRect(0, 0, m.getWidth(), m.getHeight());
                gShadow.setColor(16777215);
                gShadow.fillRoundRect((canvasWidth - this.calloutWidth) / 2, this.calloutMargin + (this.calloutHeight / 6), this.calloutWidth, (this.calloutHeight * 2) / 3, this.cornerRadius, this.cornerRadius);
                // The mask box is shortened to the middle two thirds of the callout, and its arrow
                // stops a third of the way from the box bottom toward the marker.
                gShadow.fillTriangle(arrowStart, this.calloutMargin + ((this.calloutHeight * 2) / 3), arrowEnd, this.calloutMargin + ((this.calloutHeight * 2) / 3), tipLeft, tipTop - ((tipTop - tipBottom) / 3));
                // the callout silhouette is skewed sideways and blurred into a drop shadow
                float shadowAlpha = 1.0f;
                float shadowOffsetAmount = 0.8f;
                float shadowBlur = 0.5f;
                long l = System.currentTimeMillis();
                int width = m.getWidth();
                int height = m.getHeight();
                // Shear amount: row 0 shifts right by offset and the last row by 0; for a 100-row
                // mask offset is 80, and row 50 shifts by 80 - 4000 / 99 = 80 - 40 = 40.
                int offset = (int) (height * shadowOffsetAmount);
                int wide = width + offset;
                int[] original = new int[width * height];
                int[] shadow = new int[wide * height];
                m.getRGB(original, 0, width, 0, 0, width, height);
                for (int row = 0; row < height; row++) {
                    int n = offset - ((offset * row) / (height - 1));
                    for (int col = 0; col < wide; col++) {
                        if (col < n) {
                            shadow[(wide * row) + col] = 0;
                        } else if (col > (n + width) - 1) {
                            shadow[(wide * row) + col] = 0;
                        } else {
                            // The integer division makes (channel / 255) either 0 or 1, so each
                            // pixel is fully clear or has alpha 127 with no colour bits.
                            shadow[(wide * row) + col] = (127 * ((original[(col - n) + (width * row)] & 255) / 255)) << 24;
                        }
                    }
                }
                int[] resultChannels = new int[shadow.length];
                System.arraycopy(shadow, 0, resultChannels, 0, shadow.length);
                // Three passes, each reading shadow and writing resultChannels, so a pass never
                // reads its own new values; a two-pixel border is left untouched because the
                // kernel reaches two pixels out.
                for (int blurruns = 0; blurruns < 3; blurruns++) {
                    for (int row = 2; row < height - 2; row++) {
                        for (int col = 2; col < wide - 2; col++) {
                            int n1 = shadow[(wide * row) + (col + 2)];
                            int n4 = shadow[((row - 2) * wide) + col];
                            int n5 = shadow[(wide * row) + (col - 2)];
                            int n2 = shadow[((row + 2) * wide) + col];
                            // Only pixels whose opposite distance-two neighbours differ are
                            // recomputed, so flat areas and their pixel values stay as they are.
                            // Example: diagonals all 127, top and left 127, bottom and right 0
                            // gives (508 + 1016) / 20 = 76.
                            if (n4 != n2 || n5 != n1) {
                                // weighted alpha average: diagonal neighbours once, straight ones four times
                                resultChannels[(wide * row) + col] = ((shadow[((row - 1) * wide) + (col - 1)] >>> 24)
                                        + (shadow[((row + 1) * wide) + (col - 1)] >>> 24)
                                        + (shadow[((row + 1) * wide) + (col + 1)] >>> 24)
                                        + (shadow[((row - 1) * wide) + (col + 1)] >>> 24)
                                        + 4 * (n4 >>> 24) + 4 * (n5 >>> 24) + 4 * (n2 >>> 24) + 4 * (n1 >>> 24)) / 20 << 24;
                            }
                        }
                    }
                    // Copies the pass result back so the next pass blurs the updated image.
                    System.arraycopy(resultChannels, 0, shadow, 0, resultChannels.length);
                }
                System.out.println("Generating shadow take:" + (System.currentTimeMillis() - l));
                // Built once and cached; reset clears it so the next callout makes a new one.
                this.shadowImage = Image.createRGBImage(shadow, wide, height, true);
            } else {
                this.mapCanvas.refreshPicks();
                return;
            }
        }
        // Anchor 36 is BOTTOM | LEFT, so the shadow's bottom edge sits a third of the
        // marker-to-box gap below the marker.
        g.drawImage(this.shadowImage, 0, tipTop + ((tipTop - tipBottom) / 3), 36);
        g.setColor(15066597);
        // The visible box is the full calloutHeight, taller than the shadow's silhouette.
        AntialiasDrawer.getInstance().fillRoundedRect(g, (canvasWidth - this.calloutWidth) / 2, this.calloutMargin, this.calloutWidth, this.calloutHeight, this.cornerRadius);
        g.setColor(3355443);
        g.setFont(this.titleFont);
        // Anchor 17 is TOP | HCENTER, centring the name at the top of the box.
        g.drawString(this.shownFeature.name, canvasWidth / 2, this.calloutMargin, 17);
        int bandHeight = this.shownFeature.getFlagBandHeight();
        Image icon = this.shownFeature.getFlag();
        // bandHeight is the height of the icon band under the title. The icon is centred in it and
        // framed by two nested one-pixel rectangles.
        if (bandHeight > 0 && icon != null) {
            g.setColor(0);
            // Anchor 3 is HCENTER | VCENTER, so the icon's centre sits at the middle of the band.
            g.drawImage(icon, canvasWidth / 2, this.calloutMargin + this.titleFont.getHeight() + (bandHeight / 2), 3);
            // The outer rectangle lies one pixel outside the icon and the inner one on its edge
            // pixels, because drawRect covers width + 1 columns.
            g.drawRect(((canvasWidth / 2) - (icon.getWidth() / 2)) - 1, (((this.calloutMargin + this.titleFont.getHeight()) + (bandHeight / 2)) - (icon.getHeight() / 2)) - 1, icon.getWidth() + 1, icon.getHeight() + 1);
            g.drawRect((canvasWidth / 2) - (icon.getWidth() / 2), ((this.calloutMargin + this.titleFont.getHeight()) + (bandHeight / 2)) - (icon.getHeight() / 2), icon.getWidth() - 1, icon.getHeight() - 1);
        }
        String[][] infoRows = this.shownFeature.getInfoRows();
        for (int k = 0; k < infoRows.length; k++) {
            g.setColor(4802889);
            g.setFont(this.rowFont);
            // Row k sits below the title and icon band at k row heights; the label is left-aligned
            // at textPadding inside the box.
            g.drawString(infoRows[k][0], ((canvasWidth - this.calloutWidth) / 2) + this.textPadding, this.calloutMargin + this.titleFont.getHeight() + bandHeight + (this.rowFont.getHeight() * k), 0);
            g.setColor(19104);
            g.setFont(this.valueFont);
            // Anchor 24 is TOP | RIGHT, right-aligning the value at textPadding inside the box's
            // right edge.
            g.drawString(infoRows[k][1], ((canvasWidth + this.calloutWidth) / 2) - this.textPadding, this.calloutMargin + this.titleFont.getHeight() + bandHeight + (this.rowFont.getHeight() * k), 24);
        }
        g.setColor(15066597);
        // Drawn last in the box's colour, so the arrow joins the box bottom to the marker point
        // over the text area's edge.
        AntialiasDrawer.getInstance().fillAntialiasedTriangle(g, arrowStart, tipBottom, arrowEnd, tipBottom, tipLeft, tipTop);
    }

    public final void dismiss(boolean keepPlace) {
        // keepPlace true keeps both the shown and pending places and only resets the markers and
        // layout.
        if (!keepPlace) {
            if (!this.hasPendingFeature) {
                this.pendingFeature = null;
            } else {
                // A place set by setPendingFeature survives one dismiss(false), so the next update
                // still pins it.
                this.hasPendingFeature = false;
            }
            this.shownFeature = null;
        }
        reset();
    }

    public final void setPendingFeature(Place place) {
        this.pendingFeature = place;
        this.hasPendingFeature = true;
    }

    /**
     * Puts update back at zoom step 0 with no markers, labels or shadow, so the next update calls
     * rebuild everything.
     */
    public void reset() {
        this.layoutDone = false;
        LabelPlacer labelLayout = this.labelLayout;
        labelLayout.candidates.removeAllElements();
        labelLayout.labelsChanged = false;
        this.zoomStep = 0;
        this.markers = null;
        this.markerCount = 0;
        this.markersFull = false;
        this.shadowImage = null;
        // Dropping these cached grid references makes the next update read layers 0 to 2 again
        // from featureIndex.
        this.layer0Cells = null;
        this.layer1Cells = null;
        this.layer2Cells = null;
    }
}

/*
 * Streams higher-detail texture tiles onto the globe around the point under the screen centre.
 * Each update picks that point and derives a detail level from the zoom. Once per reset, it queues
 * a spiral of tile requests around the point, then builds at most one queued request per call into
 * a textured mesh kept in loadedTiles. reset marks loaded tiles inactive and clears the queue, so
 * the next update requeues and reactivates already built tiles instead of rebuilding them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class TileLoader {

   GameContext app;

   /**
    * Built meshes survive resets and are dropped only when the view reaches level 0.
    */
   Vector loadedTiles = new Vector(26);
   /**
    * Set by loadTiles; while true, update does not requeue.
    */
   boolean tilesReady;

   /**
    * Requests are inserted at the front and taken from the back, so they are built in queue order,
    * centre tile first.
    */
   private Vector pendingTiles = new Vector(26);
   boolean idle;

   private int row;
   private int col;
   private float latitude;
   private float longitude;
   public int detailLevel;

   public TileLoader(GameContext app) {

      this.app = app;
   }

   public final void update() {

      MapScene scene = app.getScene();

      RayIntersection ri = new RayIntersection();
      // The centre pick gives texture coordinates, scaled to longitude 0..360 and latitude 0..180;
      // a miss stores -1 for both.
      if (scene.world.pick(-1, 0.5F, 0.5F, scene.world.getActiveCamera(), ri)) {

         longitude = ri.getTextureS(0) * 360.0F;
         latitude = ri.getTextureT(0) * 180.0F;

      } else {

         longitude = -1.0F;
         latitude = -1.0F;
      }

      scene = app.getScene();
      // Zoom minus one is scaled by 6371, the Earth's mean radius in km: zoom 1.1 gives 637 and
      // level 2, and zoom 1.5 gives 3185 and level 1.
      final int distAbove = (int) (6371.0F * (scene.zoom - 1.0F));

      if (distAbove < 1250) {

         detailLevel = 2;

      } else if (distAbove < 3500) {

         detailLevel = 1;

      } else {

         detailLevel = 0;

         loadedTiles.removeAllElements();
      }

      if (detailLevel > 0 && !tilesReady) {

         pendingTiles.removeAllElements();

         int l = detailLevel;

         // Falls back to coarser levels while nothing was queued, e.g. when no level-2 tile file
         // exists around the point.
         while (pendingTiles.size() == 0 && l > 0) {

            loadTiles(l);  // queue for processing

            l--;
         }
      }

      if (detailLevel > 0) {

         if (pendingTiles.size() > 0) {

            TileRequest tile = (TileRequest) pendingTiles.lastElement();

            // One mesh is built per call, and the request is removed afterwards whether or not its
            // image loaded.
            buildMesh(tile);

            pendingTiles.removeElementAt(pendingTiles.size() - 1);

            app.resetRedraw();
         }
      }

      if (pendingTiles.size() == 0) {

         idle = true;

      } else {

         idle = false;
      }
   }

   public final void reset() {

      for (int i = 0; i < loadedTiles.size(); i++) {

         Tile tile = (Tile) loadedTiles.elementAt(i);

         tile.active = false;
      }

      pendingTiles.removeAllElements();

      tilesReady = false;
   }

   public final float getTileAngle() {

      if (detailLevel > 0) {

         // Degrees per tile are 11.25 at level 1 and 5.625 at level 2; level 0 reports level 1's
         // size.
         return 360.0F / getTileCount(detailLevel);

      } else {

         return 360.0F / getTileCount(1);
      }
   }

   private void loadTiles(int level) {

      float angle = 360.0F / getTileCount(level);

      // row rounds while col truncates: at level 1, latitude 40 and longitude 30 give row 4 and
      // col 2.
      row = (int) (latitude / angle + 0.5F);
      col = (int) (longitude / angle);

      float lon = col * angle;
      float lat = row * angle;
      float lon0 = lon - angle * 2.0F;
      float lon1 = lon0 + angle;
      float lat0 = lat + angle * 2.0F;
      float lat1 = lat0 - angle;

      // These locals shadow the fields; starting at 2,2 puts the first tile at the centre of a 5x5
      // grid, whose corner tile spans lon0..lon1 and lat0..lat1.
      int row = 2;
      int col = 2;
      int rowSteps = 1;
      int colSteps = 1;
      boolean rowDirection = true;
      boolean colDirection = false;
      boolean rowBranch = true;

      queueTile(lon0 + angle * 2.0F, lat0 - angle * 2.0F, lon1 + angle * 2.0F, lat1 - angle * 2.0F, level);

      // walk outwards from the center tile in a spiral
      for (int step = 1; step < 25;) {

         if (rowBranch) {

            for (int i = 0; i < rowSteps; i++) {

               row += rowDirection ? 1 : -1;

               queueTile(lon0 + col * angle, lat0 - row * angle, lon1 + col * angle, lat1 - row * angle, level);

               step++;
            }

            rowSteps++;
            rowDirection = !rowDirection;

         } else {

            for (int i = 0; i < colSteps; i++) {

               col += colDirection ? 1 : -1;

               queueTile(lon0 + col * angle, lat0 - row * angle, lon1 + col * angle, lat1 - row * angle, level);

               step++;
            }

            colSteps++;
            // rowDirection was already flipped after the preceding row leg, so columns still
            // alternate -1, +1, -1, +1.
            colDirection = !rowDirection;
         }

         rowBranch = !rowBranch;
      }

      tilesReady = true;
   }

   private void queueTile(float lon0, float lat0, float lon1, float lat1, int level) {

      // Negative longitudes are shifted up by 360 before the column is taken from lon0.
      if (lon0 < 0.0F) {

         lon0 += 360.0F;
      }

      if (lon1 < 0.0F) {

         lon1 += 360.0F;
      }

      if (lon0 >= 360.0F) {

         lon0 -= 360.0F;

      } else if (lon1 >= 360.0F) {

         lon1 -= 360.0F;
      }

      int col = (int) (lon0 / (360.0F / getTileCount(level)));
      int row;

      switch (level) {

      case 2 :

         row = 32;
         break;

      case 1 :

         row = 16;
         break;

      default :

         row = -1;
         break;
      }

      // Rows are 180 / (rows - 1) degrees tall, so 12 degrees at level 1. For example, lon0 22.5
      // and lat0 36 give col 2, row 3, index 3 * 32 + 2 = 98 and the file /t1-98.jpg.
      row = (int) (lat0 / (180.0F / (row - 1)));

      int index = row * getTileCount(level) + col;

      // search for such tile in the list of loaded tiles

      for (int i = 0; i < loadedTiles.size(); i++) {

         Tile tile = (Tile) loadedTiles.elementAt(i);

         if (tile.index == index && tile.level == level) {

            tile.active = true;

            return;
         }
      }

      String fn = "/t" + level + "-" + index + ".jpg";

      // Positions without a bundled image are skipped; the stream only tests that the resource
      // exists and is closed at once.
      InputStream probe = getClass().getResourceAsStream(fn);
      if (probe == null) {

         return;
      }
      try {
         probe.close();
      } catch (IOException e) {
      }

      int insertAt = 0;

      pendingTiles.insertElementAt(new TileRequest(this, lon0, lon1, lat0, lat1, index, level), insertAt);
   }

   private void buildMesh(TileRequest request) {

      String fn = "/t" + request.level + "-" + request.index + ".jpg";

      Image img;

      try {

         img = Image.createImage(fn);

      } catch (IOException e) {

         return;
      }

      final float lon0 = 0.0F + request.lonStart;
      final float lon1 = 0.0F + request.lonEnd;
      final float lat0 = 0.0F + request.latStart;
      final float lat1 = 0.0F + request.latEnd;

      // Latitude is the angle from +Y, so 0 maps to (0, 1.007, 0) and 90 maps to the equator; x
      // uses cos(lon) and z uses -sin(lon).
      final float radius = 1.007F;

      double lat0R = Math.toRadians(lat0);
      double lon0R = Math.toRadians(lon0);
      double sinLat0 = Math.sin(lat0R);
      double cosLat0 = Math.cos(lat0R);

      double lat1R = Math.toRadians(lat1);
      double lon1R = Math.toRadians(lon1);
      double sinLat1 = Math.sin(lat1R);
      double sinLon1 = Math.sin(lon1R);
      double cosLon1 = Math.cos(lon1R);

      double Ax = radius * Math.cos(lon0R) * sinLat0;
      double Ay = radius * cosLat0;
      double Az = -radius * Math.sin(lon0R) * sinLat0;

      double Bx = radius * Math.cos(lon1R) * sinLat0;
      double By = Ay;
      double Bz = -radius * Math.sin(lon1R) * sinLat0;

      double Cx = radius * Math.cos(lon0R) * sinLat1;
      double Cy = radius * Math.cos(lat1R);
      double Cz = -radius * Math.sin(lon0R) * sinLat1;

      double Dx = radius * cosLon1 * sinLat1;
      double Dy = Cy;
      double Dz = -radius * sinLon1 * sinLat1;

      // Stored as A, B, D, C; the strip indices 0, 1, 3, 2 read them as A, B, C, D, giving
      // triangles ABC and BCD.
      double[] corners = new double[] { Ax, Ay, Az, Bx, By, Bz, Dx, Dy, Dz, Cx, Cy, Cz };

      // fixed-point units per 1.0
      int scale = 24576;

      short[] vertices = new short[corners.length];

      for (int i = 0; i < corners.length; i++) {

         // The largest coordinate, 1.007, becomes about 24748, which fits in a short; setPositions
         // and setTexCoords scale back by 1/24576.
         vertices[i] = (short) (corners[i] * scale);
      }

      VertexArray positions = new VertexArray(4, 3, 2);

      positions.set(0, 4, vertices);

      int[] indices = { 0, 1, 3, 2 };

      TriangleStripArray strip = new TriangleStripArray(indices, new int[] { 4 });

      // s runs from 0 at lon0 to 1 at lon1, and t runs from 1 at lat0 to 0 at lat1.
      short[] uvs = new short[] { 0, (short) scale, (short) scale, (short) scale, (short) scale, 0, 0, 0 };

      VertexArray uvArray = new VertexArray(4, 2, 2);

      uvArray.set(0, 4, uvs);

      VertexBuffer vb = new VertexBuffer();

      vb.setPositions(positions, 1.0F / scale, null);
      // On a sphere centred at the origin, each position points along its surface normal.
      vb.setNormals(positions);
      vb.setTexCoords(0, uvArray, 1.0F / scale, null);

      Texture2D texture = new Texture2D(new Image2D(Image2D.RGB, img));

      texture.setBlending(Texture2D.FUNC_REPLACE);
      texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
      texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);

      Appearance appearance = new Appearance();

      PolygonMode pm = new PolygonMode();
      pm.setShading(PolygonMode.SHADE_SMOOTH);

      appearance.setPolygonMode(pm);
      appearance.setTexture(0, texture);

      Tile tile = new Tile(this);

      tile.mesh = new Mesh(vb, strip, appearance);
      tile.index = request.index;
      tile.level = request.level;
      tile.active = true;
      loadedTiles.addElement(tile);
   }

   private static int getTileCount(int level) {

      switch (level) {

      case 1 :

         return 32;

      case 2 :

         return 64;

      default :

         return -1;
      }
   }
}

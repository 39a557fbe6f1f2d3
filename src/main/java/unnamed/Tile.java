/*
 * One built globe tile mesh with its index, detail level and active flag.
 */
package unnamed;

import javax.microedition.m3g.Mesh;

final class Tile {

   public Mesh mesh;
   public boolean active;
   public int index;
   public int level;

   public Tile(TileLoader loader) { }
}

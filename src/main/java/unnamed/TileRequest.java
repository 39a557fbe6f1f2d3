/*
 * Carries the wrapped longitude and latitude bounds, index and level of one tile waiting in
 * TileLoader's queue until buildMesh makes it a mesh.
 */
package unnamed;

final class TileRequest {

   public float lonStart;
   public float lonEnd;
   public float latStart;
   public float latEnd;
   public int index;
   public int level;

   public TileRequest(TileLoader loader, float lonStart, float lonEnd, float latStart, float latEnd, int index, int level) {

      this.lonStart = lonStart;
      this.lonEnd = lonEnd;
      this.latStart = latStart;
      this.latEnd = latEnd;
      this.index = index;
      this.level = level;
   }
}

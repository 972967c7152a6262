package com.mimenia.cinemagraph.pro.compose;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mimenia.cinemagraph.pro.model.DrawConfig;
import com.mimenia.cinemagraph.pro.model.Edge;
import com.mimenia.cinemagraph.pro.model.PointMarker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Patches are the user points and triangles cover the bitmap. Every added point splits the
 * triangle that contains it into three, then flips edges until the local angle test holds.
 */
public class Mesh {
  /**
   * Copy-on-write lists let the loops below, and callers iterating getTriangles(), keep going over
   * a snapshot while triangles are added and removed.
   */
  private List<PointMarker> patches = new CopyOnWriteArrayList<>();

  private List<DrawConfig> triangles = new CopyOnWriteArrayList<>();
  private Bitmap bitmap;

  public Mesh(Bitmap bitmap) {
    this.bitmap = bitmap;
    triangles.addAll(DrawConfig.triangulate(bitmap));
  }

  /**
   * Replace two triangles sharing an edge with two new triangles built across their opposite points
   * @param triangle1 first triangle to replace
   * @param triangle2 Triangle which shares a common edge with triangle1
   * @return a list containing the two new triangles
   */
  private List<DrawConfig> splitTriangles(DrawConfig triangle1, DrawConfig triangle2){
    List<DrawConfig> newTriangles = new CopyOnWriteArrayList<>();

    //Remove and release existing triangles
    triangles.remove(triangle1);
    triangles.remove(triangle2);

    // The released triangles are still queried for their shared edge and opposite points below.
    triangle1.release();
    triangle2.release();

    //Split the triangles
    Edge commonEdge = triangle1.sharedEdge(triangle2);
    PointMarker uniquePoint1 = triangle1.oppositePoint(commonEdge);
    PointMarker uniquePoint2 = triangle2.oppositePoint(commonEdge);

    // This flips the diagonal. Triangles (P,S,E) and (Q,S,E) sharing edge S–E become (P,S,Q) and
    // (P,E,Q), joined along P–Q.
    DrawConfig newTriangle1 = new DrawConfig(this.bitmap,uniquePoint1,commonEdge.start,uniquePoint2);
    DrawConfig newTriangle2 = new DrawConfig(this.bitmap,uniquePoint1,commonEdge.end,uniquePoint2);

    //Add new triangles to group
    triangles.add(newTriangle1);
    triangles.add(newTriangle2);

    newTriangles.add(newTriangle1);
    newTriangles.add(newTriangle2);

    return newTriangles;
  }

  /**
   * Find a triangle, out of the existing list, that shares a given edge with a given triangle
   * @param triangle Triangle to find a neighbor of
   * @param srcEdge Edge which the two triangles share
   * @return Either an existing triangle which shares the given edge with the given triangle or null if no such triangle exists
   */
  private DrawConfig findNeighbor(DrawConfig triangle, Edge srcEdge){
    // Returns the first other triangle holding both edge endpoints. It returns null for an edge on
    // the mesh border, and that null ends the recursion in subdivide.
    for (DrawConfig triangle1 : triangles){
      if (!triangle1.equals(triangle)){
        if (triangle1.containsPoints(srcEdge.start,srcEdge.end)){
          return triangle1;
        }
      }
    }
    return null;
  }

  private boolean containsPoint(DrawConfig triangle, PointMarker point){
    return triangle.isInside(point);
  }

  /**
   * Check if the neighbor's opposite point lies inside the given triangle or the opposing angles exceed PI and if so, split them.
   * @param newPoint Point to check
   * @param srcTriangle Triangle to check
   * @param commonEdge An Edge shared by the two triangles
   */
  private void subdivide(PointMarker newPoint, DrawConfig srcTriangle, Edge commonEdge){
    //Find neighbor triangles which share an edge with srcTriangle where the edge endpoints are equal to commonEdge
    final DrawConfig neighbor = findNeighbor(srcTriangle,commonEdge);
    if (neighbor != null){
      final PointMarker oppositePoint = neighbor.oppositePoint(commonEdge);
      final double opposingAngles = srcTriangle.angleAt(commonEdge) + neighbor.angleAt(commonEdge);
      // Two angles facing a shared edge that sum to more than PI fail the Delaunay condition, so
      // the edge is flipped.
      if (containsPoint(srcTriangle,oppositePoint) || opposingAngles > Math.PI){
        // After the flip, newPoint and oppositePoint are joined by newEdge. The two new triangles
        // then face newEdge with the old edge's endpoints.
        List<DrawConfig> newTriangles = splitTriangles(neighbor,srcTriangle);
        Edge newEdge = new Edge(newPoint,oppositePoint);

        PointMarker uniquePoint1 = newTriangles.get(0).oppositePoint(newEdge);
        PointMarker uniquePoint2 = newTriangles.get(1).oppositePoint(newEdge);

        //Find and split newly affected triangles recursively
        subdivide(newPoint,newTriangles.get(0),new Edge(uniquePoint1,oppositePoint));
        subdivide(newPoint,newTriangles.get(1),new Edge(oppositePoint,uniquePoint2));
      }
    }
  }

  /**
   * Add a point node to the mesh and subdivide the triangles involved
   * @param newPatch point to add
   */
  public void addPoint(PointMarker newPatch){
    // The point is stored even when no triangle contains it. In that case the mesh is left
    // unchanged.
    patches.add(newPatch);

    DrawConfig affectedTriangle = null;
    for (DrawConfig triangle : triangles){
      if (triangle.contains(newPatch)){
        affectedTriangle = triangle;
        break;
      }
    }

    //Only preform calculations if the triangle selected actually exists
    if (affectedTriangle != null){
      //Build 3 new triangles from the selected triangle
      final DrawConfig newTriangle1 = new DrawConfig(this.bitmap,affectedTriangle.vertexA(),affectedTriangle.vertexB(),newPatch);
      final DrawConfig newTriangle2 = new DrawConfig(this.bitmap,affectedTriangle.vertexB(),affectedTriangle.vertexC(),newPatch);
      final DrawConfig newTriangle3 = new DrawConfig(this.bitmap,affectedTriangle.vertexC(),affectedTriangle.vertexA(),newPatch);

      //Add new triangles to group
      triangles.add(newTriangle1);
      triangles.add(newTriangle2);
      triangles.add(newTriangle3);

      //Remove the selected triangle from the group
      triangles.remove(affectedTriangle);

      //Find and split newly affected triangles
      subdivide(newPatch,newTriangle1,new Edge(
              affectedTriangle.vertexA(),
              affectedTriangle.vertexB()
      ));

      subdivide(newPatch,newTriangle2,new Edge(
              affectedTriangle.vertexB(),
              affectedTriangle.vertexC()
      ));

      subdivide(newPatch,newTriangle3,new Edge(
              affectedTriangle.vertexC(),
              affectedTriangle.vertexA()
      ));
    }
  }

  /**
   * Release all triangles in the mesh.
   */
  public void releaseResources(){
    for (DrawConfig triangle : triangles){
      triangle.release();
    }
    // This only asks the runtime to collect garbage; it does not wait for memory to be freed.
    System.gc();
  }

  /**
   * Remove a list of points from the mesh.
   * Also rebuilds the mesh.
   * @param pointPatches any number of points.
   */
  public void removePoints(List<PointMarker> pointPatches){
    // Points are matched with equals.
    patches.removeAll(pointPatches);
    rebuild();
  }

  /**
   * Retrieve the bitmap which the mesh was created for.
   * @return A bitmap passed during construction.
   */
  public Bitmap getBitmap(){
    return bitmap;
  }

  /**
   * Get all triangles within the mesh.
   * @return List of Triangles.
   */
  public List<DrawConfig> getTriangles(){
    return triangles;
  }

  /**
   * Retrieve the current set of points.
   * for efficiency, the list returned is a reference to the internal list and should only be read.
   * @return A List of user added points.
   */
  public List<PointMarker> getPoints(){
    return patches;
  }

  /**
   * Render the mesh onto a new Bitmap.
   * Also, draw any visible Triangle onto the Bitmap.
   * @param dstConfig Bitmap config used in new Bitmap.
   * @return New Bitmap onto which all visible @see{triangles} are drawn.
   */
  public Bitmap render(Bitmap.Config dstConfig){
    // The result has the source bitmap's size. Areas no visible triangle covers keep the new
    // bitmap's initial pixels.
    Bitmap resultBitmap = Bitmap.createBitmap(this.bitmap.getWidth(),this.bitmap.getHeight(),dstConfig);
    Canvas renderer = new Canvas(resultBitmap);
    for (DrawConfig triangle : getTriangles()){
      if (triangle.isVisible()){
        triangle.draw(renderer, dstConfig);
      }
    }
    return resultBitmap;
  }

  /**
   * Reset every non-static point to its start position.
   *
   */
  public void refreshPatches(){
    for (PointMarker point : getPoints()){
      // Static points keep their current position.
      if (!point.isStatic()){
        point.setOrigin(point.getStartX(), point.getStartY());
      }
    }
  }
  /**
   * Define a new bitmap for this mesh and all the triangles within.
   * Call @see{rebuild} to use the new bitmap.
   * @param bitmap New Bitmap.
   */
  public void setBitmap(Bitmap bitmap){
    this.bitmap = bitmap;
    for (DrawConfig triangle : this.triangles){
      triangle.setBitmap(this.bitmap);
    }
  }

  /**
   * Rebuild the mesh with new config (bitmap only).
   */
  public void rebuild(){
    // Copied first because addPoint appends to patches again. Points are re-inserted in their
    // original order on a fresh triangulation of the current bitmap.
    final List<PointMarker> oldPatches = new CopyOnWriteArrayList<>(this.patches);
    this.triangles.clear();
    this.patches.clear();

    //Start again from the initial triangulation of the bitmap
    this.triangles.addAll(DrawConfig.triangulate(bitmap));

    //Re-add old patches
    for (PointMarker patch : oldPatches){
      this.addPoint(patch);
    }
  }

}

/*
 * Pairs two vertex markers by reference. start and end keep the order in which sharedEdge found
 * them, and DrawConfig compares them by identity.
 */
package com.mimenia.cinemagraph.pro.model;

/**
 * A side of a mesh triangle, between two of its vertices.
 */
public class Edge {
    public final PointMarker start;
    public final PointMarker end;

    public Edge(PointMarker start, PointMarker end) {
        this.start = start;
        this.end = end;
    }
}

/*
 * Draws a location marker, a circle with a short stroke toward negative y for the heading, and
 * keeps its offset in world units: offsets are multiplied by the dimension scale when set and
 * divided by it when read.
 */
package de.bradera.hq.hqinsight.location;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class LocationNode extends PNode {

    private double mDimensionScale = 0.1;

    public LocationNode() {
        setBounds( -4, -8, 8, 12 );
        setPaint( Color.GREEN );
    }

    /**
     * The world offset is kept: the node is placed anew at the new scale.
     */
    public void setDimensionScale( double scale ) {
        // Read before the scale changes, so the old scale converts it back; 50 px at 0.1 is 500,
        // which becomes 500 px at 1.0.
        Point2D pos = getOffset();
        mDimensionScale = scale;
        setOffset( pos );
    }

    public void setOffset( double x, double y ) {
        super.setOffset( x * mDimensionScale, y * mDimensionScale );
    }

    public Point2D getOffset() {
        Point2D pos = super.getOffset();
        pos.setLocation( pos.getX() / mDimensionScale, pos.getY() / mDimensionScale );
        return pos;
    }

    protected void paint(final PPaintContext paintContext) {
        Graphics2D g2 = paintContext.getGraphics();
        g2.setPaint( getPaint() );
        g2.drawOval( -3, -3, 6, 6 );
        g2.drawLine( 0, -7, 0, -3 );
    }
}

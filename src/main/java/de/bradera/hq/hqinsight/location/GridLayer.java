package de.bradera.hq.hqinsight.location;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The grid behind the markers: a layer of its own on the canvas's camera, painted beneath the
 * canvas's layer, with a line every 50 pixels over whatever the camera shows. It holds no nodes.
 */
public class GridLayer extends PLayer {

    private static final double SPACING = 50;

    public GridLayer( PCanvas canvas ) {
        canvas.getRoot().addChild( this );
        // Index 0 is painted first, so the grid lies beneath the canvas's layer.
        canvas.getCamera().addLayer( 0, this );
    }

    /**
     * The layer has no bounds, as it has no nodes, so it says it meets every region to be painted.
     */
    public boolean fullIntersects( Rectangle2D bounds ) {
        return true;
    }

    protected void paint( PPaintContext paintContext ) {
        Rectangle2D clip = paintContext.getLocalClip();
        Graphics2D g2 = paintContext.getGraphics();
        g2.setPaint( Color.GREEN.darker() );
        for( double x = Math.floor( clip.getMinX() / SPACING ) * SPACING; x <= clip.getMaxX(); x += SPACING ) {
            g2.draw( new Line2D.Double( x, clip.getMinY(), x, clip.getMaxY() ) );
        }
        for( double y = Math.floor( clip.getMinY() / SPACING ) * SPACING; y <= clip.getMaxY(); y += SPACING ) {
            g2.draw( new Line2D.Double( clip.getMinX(), y, clip.getMaxX(), y ) );
        }
    }
}

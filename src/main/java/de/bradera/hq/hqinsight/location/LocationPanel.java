/*
 * Shows Locations of a Locations collection as LocationNodes on a Piccolo canvas. At construction
 * it creates one keyboard-steered Location, then adds a following node for each Location created
 * later by any other initiator. When a BusStation is given, a LocationsClient is built over it and
 * the collection; without one, no client exists.
 */
package de.bradera.hq.hqinsight.location;

import de.bradera.hq.hqinsight.ID;
import de.bradera.hq.identity.Identity;
import de.bradera.hq.identity.LongIdentity;
import de.bradera.hq.location.Location;
import de.bradera.hq.location.Locations;
import de.bradera.hq.location.LocationsAdapter;
import de.bradera.hq.location.client.LocationsClient;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.time.Clock;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolox.event.PSelectionEventHandler;

import java.awt.Color;
import java.awt.Dimension;

/**
 * This panel manages many instances of LocationNode
 */
public class LocationPanel extends PCanvas {
    private final Locations mLocations;
    private final BusStation mStation;
    private final LocationsClient mClient;
    private final Clock mClk;

    private double mDimensionScale = 0.1;

    public LocationPanel( BusStation stat, Locations locs, Clock clk ) {
        mStation = stat;
        mLocations = locs;
        mClk = clk;
        new GridLayer( this );
        setPreferredSize( new Dimension( 400, 400 ) );
        setBackground( Color.GREEN.darker().darker() );

        PSelectionEventHandler selectionEventHandler = new PSelectionEventHandler( getLayer(), getLayer() );
        addInputEventListener( selectionEventHandler );

        // The panel passes itself as initiator when creating the keyboard Location, and the
        // listener below skips that initiator, so its own Location never gets a second, following
        // node.
        establishController( addLocationNode() );
        mLocations.addListener( new LocationsAdapter() {
            public void created( Location which, Object initiator ) {
                System.out.println( "New Location created: " + which );
                if( initiator != LocationPanel.this ) {
                    establishLocationControlled( addLocationNode(), which );
                }
            }
        } );

        if( null != mStation ) {
            mClient = new LocationsClient( mStation,
                                           ID.LOCATIONS, ID.LOCATIONS_SERVICE, locs );
        }
        else {
            mClient = null;
        }
    }

    public void setDimensionScale( double scale ) {
        // Kept so nodes added later start at the same scale.
        mDimensionScale = scale;

        PLayer layer = getLayer();
        int n = layer.getChildrenCount();
        for( int i=0; i < n; ++i ) {
            PNode node = layer.getChild( i );
            // Only LocationNode children are rescaled; other layer children keep their state.
            if( node instanceof LocationNode ) {
                ((LocationNode)node).setDimensionScale( scale );
            }
        }
        
        repaint();
    }

    LocationNode addLocationNode() {
        LocationNode n = new LocationNode();
        // The scale is set before any offset, so the node's first offset is already taken in world
        // units.
        n.setDimensionScale( mDimensionScale );
        getLayer().addChild( n );
        return n;
    }

    void establishController( LocationNode n ) {
        // Each run gets a fresh random identity for its own Location.
        Identity id = LongIdentity.createRandom( null );
        Location l = mLocations.createLocation( id, this );

        UserControlledActivity act = new UserControlledActivity( n, l, mStation, mClk );
        // Adding the activity to the layer schedules its steps on the canvas root.
        getLayer().addActivity( act );

        Controller c = new Controller( act );
        addInputEventListener( c );
        // Piccolo delivers key events to the keyboard focus, so without this the Controller would
        // receive no keys.
        getRoot().getDefaultInputManager().setKeyboardFocus( c );
    }

    void establishLocationControlled( LocationNode n, Location l ) {
        LocationControlledActivity act = new LocationControlledActivity( n, l, mClk );
        getLayer().addActivity( act );
    }
}

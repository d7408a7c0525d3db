/*
 * Turns arrow keys into movement commands for a UserControlledActivity, which applies them on each
 * of its steps. A press sets a fixed acceleration or spin, and a release sets it back to zero, so
 * the node only speeds up or turns while a key is held.
 */
package de.bradera.hq.hqinsight.location;

import java.awt.event.KeyEvent;

import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;

public class Controller extends PBasicInputEventHandler {
    private final UserControlledActivity mNode;

    private boolean mForward = false;
    private boolean mBackward = false;
    private boolean mLeft = false;
    private boolean mRight = false;

    public Controller( UserControlledActivity node ) {
        mNode = node;
        // Everything is rejected first, so only key presses and releases reach this handler.
        getEventFilter().rejectAllEventTypes();
        getEventFilter().setAcceptsKeyPressed( true );
        getEventFilter().setAcceptsKeyReleased( true );
    }

    public void keyPressed( PInputEvent event ) {
        if( event.getKeyCode() == KeyEvent.VK_UP ) {
            mNode.setAccelerate( 0.00008f );
        }
        else if( event.getKeyCode() == KeyEvent.VK_DOWN ) {
            mNode.setAccelerate( -0.00008f );
        }
        else if( event.getKeyCode() == KeyEvent.VK_LEFT ) {
            mNode.setSpin( 0.005f );
        }
        else if( event.getKeyCode() == KeyEvent.VK_RIGHT ) {
            mNode.setSpin( -0.005f );
        }
    }

    public void keyReleased( PInputEvent event ) {
        // Releasing either key of a pair clears its value, even if the other key of the pair is
        // still down.
        if( event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_DOWN ) {
            mNode.setAccelerate( 0 );
        }
        if( event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_RIGHT ) {
            mNode.setSpin( 0 );
        }
    }
}

package de.bradera.hq.objectbus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An efficient implementation of the {@link BusLine} without external connections.
 */
public class LocalLine implements BusLine {

    /**
     * The {@link BusTicket}s, which were entered so far.
     * Multi threading is not assigned to this field.
     */
    private final ArrayList mTickets = new ArrayList();

    /**
     * The end point {@link BusStation} for this <code>BusLine</code>.
     */
    private final LocalStation mEndPoint;
    
    private final LocalStation mStation;
    
    private boolean mIsOperational = true;
    
    private LocalLine mOppositeLine;
    
    /**
     * The line registers with its start station at once, and createLine links the opposite line
     * afterwards.
     */
    LocalLine(LocalStation startpoint, LocalStation endpoint) {
    	mStation = startpoint;
    	mEndPoint = endpoint;
        mStation.notifyEstablishedLine(this);
    }

    void setOpposite(LocalLine opposite) {
        mOppositeLine = opposite;
    }
    
    /* (non-Javadoc)
    * @see de.bradera.hq.objectbus.BusLine#getBusStation()
    */
   public BusStation getBusStation() {
           return mStation;
   }
    
    /* (non-Javadoc)
	 * @see de.bradera.hq.objectbus.BusLine#isOperational()
	 */
	public boolean isOperational() {
		return mIsOperational;
	}
      
    /* (non-Javadoc)
	 * @see de.bradera.hq.objectbus.BusLine#close()
	 */
	public void close() {
		// A line already closed, such as this one when the opposite line calls back, reports no
		// second drop.
		if (mIsOperational) {
			mStation.notifyDroppedLine(this);
		}
		mIsOperational = false;
        //Cleanup remote line a bit
        LocalLine op = mOppositeLine;
        // The field is cleared before op.close(), so when the opposite line calls back into this
        // close() it stops here.
        mOppositeLine = null;
        // avoid recursion
        if (null != op) {
            op.close();
        }		
	}

	/* (non-Javadoc)
	* @see de.bradera.hq.objectbus.BusLine#enter(de.bradera.hq.objectbus.BusTicket)
	*/
   public synchronized void enter(BusTicket ticket) {
           // A copy is stored, so later changes to the caller's ticket do not reach the receiver.
           mTickets.add(new BusTicket(ticket));
   }

	/* (non-Javadoc)
	 * @see de.bradera.hq.objectbus.BusLine#sendBus()
	 */
	public synchronized void sendBus() {
		mEndPoint.notifyStartHandleIncoming();
		Iterator tickets = mTickets.iterator();
		while (tickets.hasNext()) {
			BusTicket t = (BusTicket) tickets.next();
			// The opposite line is passed because it belongs to the receiving station, so replies
			// and the broadcast exclusion refer to that side.
			mEndPoint.notifyIncomingBus(mOppositeLine, t);
		}
		mTickets.clear();
		mEndPoint.notifyFinishedHandleIncoming();
	}
}

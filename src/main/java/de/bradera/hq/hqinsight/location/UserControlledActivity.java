/*
 * Moves the keyboard-driven LocationNode by integrating the acceleration and spin that Controller
 * sets, then publishes the state to its Location. Each step turns the heading, updates position
 * and velocity, caps the speed and moves the node; updateLocation packs the result into
 * LocationData, writes it only when a DeadReckoner asks for it, and flushes the BusStation if
 * there is one.
 */
package de.bradera.hq.hqinsight.location;

import de.bradera.hq.location.Location;
import de.bradera.hq.location.LocationData;
import de.bradera.hq.location.motion.DeadReckoner;
import de.bradera.hq.location.motion.EulerMotion;
import de.bradera.hq.location.motion.Motion;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.time.Clock;

import edu.umd.cs.piccolo.activities.PActivity;

import java.awt.geom.Point2D;

import javax.vecmath.Vector3f;

public class UserControlledActivity extends PActivity {
    private final LocationNode mNode;
    private final Location mLocation;
    private final BusStation mStation;
    private final Clock mClk;
    private boolean mInit = false;

    private long mLast = -1L;

    private float mSpeedX = 0;
    private float mSpeedY = 0;
    private double mAlpha = 0;

    private float mAcceleration = 0;

    private double mSpin = 0;

    private static final float MAX_SPEED = 0.12f;

    private final Motion mRefMotion = new EulerMotion();
    private final DeadReckoner mDeadReckoner = new DeadReckoner( mRefMotion );
    private final LocationData mLocData = new LocationData();

    public UserControlledActivity( LocationNode node, Location loc, BusStation stat, Clock clk ) {
        super( -1L, 50L, 0 );
        mNode = node;
        mLocation = loc;
        mStation = stat;
        mClk = clk;
        mLocation.getData( mLocData );
    }

    protected void activityStep( long elapsedTime ) {
        super.activityStep( elapsedTime );
        long t = mClk.getCurrentTime();

        if( ! mInit ) {
            mInit = true;
            mLast = t;
            return;
        }

        long lastRead = mLast;
        mLast = t;
        long dt = t - lastRead;

        // dt is the time since the previous step; a spin of 0.005 over dt = 50 gives dalpha =
        // 0.25.
        double dalpha = mSpin * dt;
        mAlpha += dalpha;

        // A heading of 0 points toward negative y, matching the node's heading stroke, hence the
        // minus signs. From rest with acceleration 0.00008 and dt = 50, accDistance = 0.1, so dy =
        // -0.1 and mSpeedY drops by 0.004.
        float accDistance = 0.5f * mAcceleration * dt*dt;

        float dx = mSpeedX * dt - accDistance * (float)Math.sin( mAlpha );
        float dy = mSpeedY * dt - accDistance * (float)Math.cos( mAlpha );

        mSpeedX -= mAcceleration * (float)Math.sin( mAlpha ) * dt;
        mSpeedY -= mAcceleration * (float)Math.cos( mAlpha ) * dt;

        float totalspeed = (float) Math.sqrt( mSpeedX*mSpeedX + mSpeedY*mSpeedY );
        // Above MAX_SPEED the velocity is scaled back to that length, keeping its direction, and
        // the acceleration is cleared until a key sets it again.
        if( totalspeed > MAX_SPEED ) {
            float scale = MAX_SPEED / totalspeed;
            mSpeedX *= scale;
            mSpeedY *= scale;
            mAcceleration = 0f;
        }

        // getOffset and setOffset work in world units, so dx and dy need no scaling.
        Point2D pos = mNode.getOffset();
        pos.setLocation( pos.getX() + dx, pos.getY() + dy );
        mNode.setOffset( pos );
        mNode.rotate( -dalpha );

        updateLocation( t, dt );
    }

    void setAccelerate( float acc ) {
        mAcceleration = acc;
    }

    void setSpin( double spin ) {
        mSpin = spin;
    }

    long lastsent = 0;
    
    private final void updateLocation( long time, long dt ) {
        lastsent = time;

        Point2D pos2d = mNode.getOffset();

        mLocData.spin().set( 0, (float)mSpin, 0 );
        mLocData.velocity().set( mSpeedX, 0, mSpeedY );
        mLocData.acceleration().set( 0, 0, -mAcceleration );
        Vector3f trans = new Vector3f( (float)pos2d.getX(), 0, (float)pos2d.getY() );
        mLocData.position().setIdentity();
        mLocData.position().rotY( (float)mAlpha );
        // rotate the acceleration into the heading direction
        mLocData.position().transform( mLocData.acceleration() );
        // Set after rotY, which overwrites the whole matrix including any translation.
        mLocData.position().setTranslation( trans );
        mLocData.setTimeStamp( time );

        // A non-zero result is passed on as the data mask for setData; zero means nothing is
        // written to the Location in this step.
        int what = mDeadReckoner.eval( mLocData, time, dt );
        if( what != 0 ) {
            mLocation.startUpdate( this );
            mLocation.setData( mLocData, what );
            mLocation.finishUpdate( time );
        }

        if( null != mStation ) {
            mStation.flush();
        }
    }
}

/*
 * Keeps a LocationNode on top of a Location whose data is written by someone else. Each step
 * copies that data, has an EulerMotion project it forward by its age, and places the node at the
 * projected x and z. It then turns the node by how far the projected heading moved since the last
 * step.
 */
package de.bradera.hq.hqinsight.location;

import de.bradera.hq.location.Location;
import de.bradera.hq.location.LocationData;
import de.bradera.hq.location.motion.EulerMotion;
import de.bradera.hq.location.motion.Motion;
import de.bradera.time.Clock;

import edu.umd.cs.piccolo.activities.PActivity;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

public class LocationControlledActivity extends PActivity {
    private final LocationNode mNode;
    private final Location mLocation;
    private final Clock mClk;
    private boolean mInit = false;

    private long mLast = -1L;

    private float mSpeedX = 0;
    private float mSpeedY = 0;
    private double mAlpha = 0;

    private final Vector3f mVel  = new Vector3f();
    private final Vector3f mSpin = new Vector3f();
    private final Matrix4f mPos  = new Matrix4f();
    private final Vector3f mTrans  = new Vector3f();
    private final Vector3f mAcc  = new Vector3f();
    private final Vector3f mLook  = new Vector3f( 0, 0, -1 );
    private final Motion mRefMotion = new EulerMotion();
    private final LocationData mLocData     = new LocationData();

    public LocationControlledActivity( LocationNode node, Location loc, Clock clk ) {
        super( -1L, 50L, 0 );
        mNode = node;
        mLocation = loc;
        mClk  = clk;
    }

    protected void activityStep( long elapsedTime ) {
        super.activityStep( elapsedTime );
        long t = mClk.getCurrentTime();

        // The first step only records the clock time and moves nothing.
        if( ! mInit ) {
            mInit = true;
            mLast = t;
            return;
        }

        mLast = t;
        // dt is the age of the Location's data, not the time since the last step, so every
        // projection starts from the latest update.
        long dt = t - mLocation.getTimeStamp();

        mLocation.getData( mLocData );
        mRefMotion.move( mLocData, t, dt );
        mLocData.position().get( mTrans );

        mNode.setOffset( mTrans.x, mTrans.z );

        // The look vector is reset because transform overwrites it; a Vector3f is transformed
        // without translation, so only rotation affects the heading. With no rotation, (0,0,-1)
        // gives atan2(0,1) = 0.
        mLook.x = 0;
        mLook.y = 0;
        mLook.z = -1;
        mLocData.position().transform( mLook );
        double alpha = Math.atan2( -mLook.x, -mLook.z );
        alpha += mSpin.y * dt;

        // mAlpha holds the heading already applied to the node, so only the difference is rotated
        // in.
        double dalpha = alpha - mAlpha;
        mAlpha += dalpha;

        mNode.rotate( -dalpha );
    }

    protected void activityStep2( long elapsedTime ) {
        super.activityStep( elapsedTime );
        long t = mClk.getCurrentTime();

        if( ! mInit ) {
            mInit = true;
            mLast = t;
            return;
        }

        mLast = t;
        long dt = t - mLocation.getTimeStamp();

        mLocation.getVelocity( mVel );
        mLocation.getSpin( mSpin );
        mLocation.getAcceleration( mAcc );
        mLocation.getPosition( mPos );
        mPos.get( mTrans );

        // Constant-acceleration projection from separately read values: with v.x = 0.01, a.x =
        // 0.0001 and dt = 100, speedx = 0.015 and dx = 1.5.
        float speedx = mVel.x + 0.5f * mAcc.x * dt;
        float speedy = mVel.z + 0.5f * mAcc.z * dt;
        float dx = speedx * dt;
        float dy = speedy * dt;

        mNode.setOffset( mTrans.x + dx, mTrans.z + dy );

        mLook.x = 0;
        mLook.y = 0;
        mLook.z = -1;
        mPos.transform( mLook );
        double alpha = Math.atan2( -mLook.x, -mLook.z );
        alpha += mSpin.y * dt;

        double dalpha = alpha - mAlpha;
        mAlpha += dalpha;

        mNode.rotate( -dalpha );
    }
}

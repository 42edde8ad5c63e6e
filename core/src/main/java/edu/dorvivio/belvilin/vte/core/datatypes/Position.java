/*
 * Pairs a world location (a Vertex) with an Angle and keeps three unit vectors, forward, up and
 * right, that angleVectors derives from yaw, pitch and roll. setAngle and the three
 * rotateAroundAxis methods recompute these vectors immediately. Both objects are held by
 * reference, so changing the Angle directly leaves the vectors stale until the next rotate or
 * setAngle call.
 */
package edu.dorvivio.belvilin.vte.core.datatypes;

/**
 * Represents a position in space, containing a angle and the X,Y,Z coordinates.
 *  
 *
 */
public class Position
{
	private Vector forward;
	private Vector right;
	private Vector up;
	
	// Euler angles degrees between (0,360)
	private Angle angle;
	
	// World coordinates
	private Vertex position;
	
	public Position()
	{
		angle = new Angle(0.0f, 0.0f, 0.0f);
		
		// Default to origin world coordinates.
		position = new Vertex(0.0f,0.0f,0.0f);
		
		// Default vectors
		forward = new Vector(0.0f, 0.0f, 1.0f);
		right   = new Vector(1.0f, 0.0f, 0.0f);
		up      = new Vector(0.0f, 1.0f, 0.0f);
		
		// Replaces the placeholder vectors; with all angles at 0 it produces the same (0,0,1),
		// (0,1,0) and (1,0,0).
		angleVectors();
	}
	
	public Position(Vertex position, Angle angle)
	{
		this.angle = angle;
		this.position = position;
		
		
		// Default vectors
		forward = new Vector(0.0f, 0.0f, 1.0f);
		right   = new Vector(1.0f, 0.0f, 0.0f);
		up      = new Vector(0.0f, 1.0f, 0.0f);
		
		angleVectors();
	}

	public Vector getForward()
	{
		return forward;
	}

	public Vector getRight()
	{
		return right;
	}

	public Vector getUp()
	{
		return up;
	}
	
	private void angleVectors()
	{
		double sin_yaw, sin_pitch, sin_roll;
		double cos_yaw, cos_pitch, cos_roll;
		
		// getX, getY and getZ return yaw, pitch and roll, because Angle keeps them in slots 0 to
		// 2.
		double radAngle = Math.toRadians(angle.getX());
		sin_yaw = Math.sin( radAngle );
		cos_yaw = Math.cos( radAngle );
		
		radAngle = Math.toRadians(angle.getY());
		sin_pitch = Math.sin( radAngle );
		cos_pitch = Math.cos( radAngle );
		
		radAngle = Math.toRadians(angle.getZ());
		sin_roll = Math.sin( radAngle );
		cos_roll = Math.cos( radAngle );
		
	    // Example: yaw 90 with pitch and roll 0 gives forward (1,0,0), up (0,1,0) and right
	    // (0,0,-1), up to float rounding.
	    forward.setX( (float)(cos_pitch * sin_yaw) );
	    forward.setY( (float)(-sin_pitch) );
	    forward.setZ( (float)(cos_pitch * cos_yaw) );
	    up.setX( (float)(cos_roll * sin_pitch * sin_yaw - sin_roll * cos_yaw) );
	    up.setY( (float)(cos_roll * cos_pitch) );
	    up.setZ( (float)(cos_roll * sin_pitch * cos_yaw + sin_roll * sin_yaw) );
	    right.setX( (float)(sin_roll * sin_pitch * sin_yaw + cos_roll * cos_yaw) );
	    right.setY( (float)(sin_roll * cos_pitch) );
	    right.setZ( (float)(sin_roll * sin_pitch * cos_yaw - cos_roll * sin_yaw) );
	    
	    // W stays 0 in all three vectors, so the four-slot normalize behaves as a 3D one.
	    forward.normalize();
	    up.normalize();
	    right.normalize();
	}

	public Angle getAngle()
	{
		return angle;
	}

	public void setAngle(Angle angle)
	{
		this.angle = angle;
		angleVectors();
	}

	public Vertex getPosition()
	{
		return position;
	}

	public void setPosition(Vertex position)
	{
		this.position = position;
	}
	
	/**
	 * Rotating about X changes pitch, about Y changes yaw, and about Z changes roll.
	 */
	public void rotateAroundAxisX(float delta)
	{
		angle.incrementPitch(delta);
		angleVectors();
	}
	
	public void rotateAroundAxisY(float delta)
	{
		angle.incrementYaw(delta);
		angleVectors();
	}
	
	public void rotateAroundAxisZ(float delta)
	{
		angle.incrementRoll(delta);
		angleVectors();
	}
	
	@Override
	public String toString()
	{
		return position.toString() + " " + angle.toString();
	}
}

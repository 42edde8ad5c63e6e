/*
 * Stores yaw, pitch and roll in the first three slots of the inherited four-float Vector array, so
 * YAW, PITCH and ROLL share indexes with X, Y and Z, and Position reads yaw through getX. Each
 * constructor argument, setter value and incremented sum goes through GLUtils.range360 before it
 * is stored. W is never written here, so it stays 0 unless newInstance copies it in.
 */
package edu.dorvivio.belvilin.vte.core.datatypes;

import edu.dorvivio.belvilin.vte.core.util.GLUtils;

/**
 * Class used to store the euler angles (yaw, pitch, roll).
 * values for the angles will be between 0 and 360.
 *
 */
public class Angle extends Vector
{
	public static final int YAW   = 0;
	public static final int PITCH = 1;
	public static final int ROLL  = 2;

	public Angle()
	{
		super();
	}

	public Angle(float yaw, float pitch, float roll)
	{
		this();
		array[YAW]   = GLUtils.range360(yaw);
		array[PITCH] = GLUtils.range360(pitch);
		array[ROLL]  = GLUtils.range360(roll);
	}

	public void setAngles(float yaw, float pitch, float roll)
	{
		array[YAW]   = GLUtils.range360(yaw);
		array[PITCH] = GLUtils.range360(pitch);
		array[ROLL]  = GLUtils.range360(roll);
	}

	@Override
	public void setFromArray(float[] angles)
	{
		// Only indexes 0 to 2 are read, so W keeps its value, and an array shorter than three
		// elements throws ArrayIndexOutOfBoundsException.
		array[YAW]   = GLUtils.range360(angles[YAW]);
		array[PITCH] = GLUtils.range360(angles[PITCH]);
		array[ROLL]  = GLUtils.range360(angles[ROLL]);
	}

	public void setYaw(float yaw)
	{
		array[YAW] = GLUtils.range360(yaw);
	}

	public void setPitch(float pitch)
	{
		array[PITCH] = GLUtils.range360(pitch);
	}

	public void setRoll(float roll)
	{
		array[ROLL] = GLUtils.range360(roll);
	}

	public void incrementYaw(float delta)
	{
		// The delta is added to the stored value first, and then the sum is wrapped.
		array[YAW] = GLUtils.range360(array[YAW] + delta);
	}

	public void incrementPitch(float delta)
	{
		array[PITCH] = GLUtils.range360(array[PITCH] + delta);
	}

	public void incrementRoll(float delta)
	{
		array[ROLL] = GLUtils.range360(array[ROLL] + delta);
	}

	@Override
	public String toString()
	{
		return "YAW[" + array[YAW] + "] PITCH[" + array[PITCH] + "] ROLL[" + array[ROLL] + "]";
	}

	public float getYaw()
	{
		return array[YAW];
	}

	public float getPitch()
	{
		return array[PITCH];
	}

	public float getRoll()
	{
		return array[ROLL];
	}

	/**
	 * Copies all four slots as they are, without range360, so the copy equals v under
	 * Vector.equals.
	 */
	public static Angle newInstance(Angle v)
	{
		Angle n = new Angle();
		n.array[X] = v.array[X];
		n.array[Y] = v.array[Y];
		n.array[Z] = v.array[Z];
		n.array[W] = v.array[W];
		return n;
	}
}

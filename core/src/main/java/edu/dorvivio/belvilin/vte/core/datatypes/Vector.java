/*
 * Keeps four floats in a fixed array indexed by X, Y, Z and W, and offers arithmetic in three
 * forms. Instance methods change this vector, static methods return a new Vector or float array,
 * and float[] overloads work on raw arrays, some writing into an output array the caller supplies.
 * Most operations touch all four slots, so length, dot product and normalize include W, while the
 * cross product and perpendicular fill only X to Z. Angle and classes in the same package read
 * array directly, for example to hand it to glLightfv.
 */
package edu.dorvivio.belvilin.vte.core.datatypes;

import edu.dorvivio.belvilin.vte.core.util.GLUtils;

/**
 * Representation of a point in space with X, Y, Z and W components.
 *
 */
public class Vector
{
	public static final int X = 0;
	public static final int Y = 1;
	public static final int Z = 2;
	public static final int W = 3;
	
	/**
	 * Always exactly four slots; the constructors and setters copy values in and never replace the
	 * array.
	 */
	protected float array[] = {0.0f, 0.0f, 0.0f, 0.0f};

	public Vector()
	{
		
	}

	/**
	 * Copies the first four elements and ignores any others; input with fewer than four elements
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Vector(float[] array)
	{
		this.array[X] = array[0];
		this.array[Y] = array[1];
		this.array[Z] = array[2];
		this.array[W] = array[3];
	}
	
	/**
	 * W keeps its initial 0.
	 */
	public Vector(float x, float y, float z)
	{
		array[X] = x;
		array[Y] = y;
		array[Z] = z;
	}
	
	public Vector(float x, float y, float z, float w)
	{
		array[X] = x;
		array[Y] = y;
		array[Z] = z;
		array[W] = w;
	}
	
	public void setElements(float x, float y, float z, float w)
	{
		array[X] = x;
		array[Y] = y;
		array[Z] = z;
		array[W] = w;
	}
	
	public float[] getAsArray()
	{
		// Returns a copy, so writes to the result do not reach this vector.
		return array.clone();
	}
	
	public void setFromArray(float[] points)
	{
		// Copies the shorter of the two lengths. A three-element input updates X, Y and Z and
		// keeps W, while a six-element input copies only its first four elements.
		int size = array.length >= points.length ? points.length : array.length;
		
		for( int i = 0; i < size; i++)
			array[i] = points[i];
	}
	
	public int getSize()
	{
		return array.length;
	}
	
	public static Vector subtract(Vector a, Vector b)
	{
		return new Vector( subtract(a.array,b.array) );
	}
	
	public static float[] subtract(float a[], float b[])
	{
		// Both arrays need at least four elements.
		return new float[]{a[ X ] - b[ X ], a[ Y ] - b[ Y ], a[ Z ] - b[ Z ], a[ W ] - b[ W ] };
	}
	
	/**
	 * c may be the same array as a or b, since each slot is read and written at the same index.
	 */
	public static void subtract(float a[], float b[], float c[])
	{
		c[X] = a[ X ] - b[ X ];
		c[Y] = a[ Y ] - b[ Y ];
		c[Z] = a[ Z ] - b[ Z ];
		c[W] = a[ W ] - b[ W ];
	}
	
	public static Vector add(Vector a, Vector b)
	{
		return new Vector( add(a.array,b.array) );
	}
	
	public static float[] add(float a[], float b[])
	{
		return new float[]{a[ X ] + b[ X ], a[ Y ] + b[ Y ], a[ Z ] + b[ Z ], a[ W ] + b[ W ]};
	}
	
	/**
	 * Subtracts v from this vector in place; v itself is unchanged.
	 */
	public void substract(Vector v)
	{
		array[X] -= v.array[X];
		array[Y] -= v.array[Y];
		array[Z] -= v.array[Z];
		array[W] -= v.array[W];
	}
	
	public void add(Vector v)
	{
		array[X] += v.array[X];
		array[Y] += v.array[Y];
		array[Z] += v.array[Z];
		array[W] += v.array[W];
	}
	
	/**
	 * Sums the products of all four slots, so it equals the 3D dot product only when a W is 0.
	 */
	public static float dotProduct(float array1[], float array2[])
	{
		return array1[X] * array2[X] + array1[Y] * array2[Y]
		           + array1[Z] * array2[Z] + array1[W] * array2[W];
	}
	
	public static float dotProduct(Vector a, Vector b)
	{
		return dotProduct(a.array,b.array);
	}
	
	/**
	 * W of the result stays 0. For example, (1,0,0) crossed with (0,1,0) gives (0,0,1).
	 */
	public static Vector crossProduct(Vector v1, Vector v2)
	{
		Vector r = new Vector();
		
		r.array[X] = v1.array[Y]*v2.array[Z] - v1.array[Z]*v2.array[Y];
		r.array[Y] = v1.array[Z]*v2.array[X] - v1.array[X]*v2.array[Z];
		r.array[Z] = v1.array[X]*v2.array[Y] - v1.array[Y]*v2.array[X];
		return r;
	}
	
	public static float[] crossProduct(float[] v1, float[] v2)
	{
		// The result has v1's length and only slots 0 to 2 are set, so a four-element input
		// returns W as 0; arrays shorter than three elements throw.
		float[] r = new float[v1.length];
		
		r[0] = v1[Y]*v2[Z] - v1[Z]*v2[Y];
		r[1] = v1[Z]*v2[X] - v1[X]*v2[Z];
		r[2] = v1[X]*v2[Y] - v1[Y]*v2[X];
		return r;
	}
	
	/**
	 * r must be a different array from v1 and v2, because r[0] is written before v1[X] and v2[X]
	 * are read for r[1].
	 */
	public static void crossProduct(float[] v1, float[] v2, float[] r)
	{
		r[0] = v1[Y]*v2[Z] - v1[Z]*v2[Y];
		r[1] = v1[Z]*v2[X] - v1[X]*v2[Z];
		r[2] = v1[X]*v2[Y] - v1[Y]*v2[X];
	}
	
	public static Vector inverse( Vector v)
	{
		Vector r = new Vector();
		
		r.array[X] = -v.array[X];
		r.array[Y] = -v.array[Y];
		r.array[Z] = -v.array[Z];
		r.array[W] = -v.array[W];
		return r;
	}
	
	/**
	 * Changes this vector in place; inverse above leaves its argument unchanged and returns a new
	 * Vector.
	 */
	public void invert()
	{
		array[X] *= -1;
		array[Y] *= -1;
		array[Z] *= -1;
		array[W] *= -1;
	}
	
	public static Vector scale( Vector v, float scale )
	{
		Vector r = new Vector();
		
		r.array[X] = v.array[X] * scale;
		r.array[Y] = v.array[Y] * scale;
		r.array[Z] = v.array[Z] * scale;
		r.array[W] = v.array[W] * scale;
		return r;
	}
	
	public void scale(float scale)
	{
		array[X] *= scale;
		array[Y] *= scale;
		array[Z] *= scale;
		array[W] *= scale;
	}
	
	/**
	 * Unlike scale(float), this leaves this vector unchanged and returns a scaled copy.
	 */
	public Vector scaled(float scale)
	{
		Vector r = new Vector();
		
		r.array[X] = array[X] * scale;
		r.array[Y] = array[Y] * scale;
		r.array[Z] = array[Z] * scale;
		r.array[W] = array[W] * scale;
		return r;
	}
	
	public float length()
	{
		return (float) Math.sqrt(array[X]*array[X] + array[Y]*array[Y] + array[Z]*array[Z] + array[W]*array[W]);
	}
	
	/**
	 * Uses the same formula as crossProduct, so for 3D inputs the result is perpendicular to both
	 * a and b, and its W is 0.
	 */
	public static Vector perpendicular( Vector a, Vector b )
	{
		Vector r = new Vector();
		
		r.array[X] = a.array[Y]*b.array[Z] - a.array[Z]*b.array[Y];
		r.array[Y] = a.array[Z]*b.array[X] - a.array[X]*b.array[Z];
		r.array[Z] = a.array[X]*b.array[Y] - a.array[Y]*b.array[X];
		return r;
	}
	
	/**
	 * A zero vector is left unchanged, with no division by zero. Example: (3,4,0,0) has length 5
	 * and becomes (0.6,0.8,0,0).
	 */
	public void normalize()
	{
		float length = 0.0f;
		float ilength = 0.0f;
	    float sum = 0.0f;
	    
		sum = array[X]*array[X] + array[Y]*array[Y] + array[Z]*array[Z] + array[W]*array[W];
		
		length = (float)Math.sqrt( sum );
		
	    if ( length != 0 )
	    {
	        ilength = 1/length;
	        array[X] *= ilength;
	        array[Y] *= ilength;
	        array[Z] *= ilength;
	        array[W] *= ilength;
	    }
	}
	
	public Vector normalized()
	{
		return new Vector(normalize(array));
	}
	
	/**
	 * Writes into a new array of v's length, which needs at least four elements; a zero input
	 * returns all zeros, because the new array starts at 0.
	 */
	public static float[] normalize(float[] v)
	{
		float[] r = new float[v.length];
		
		float length = 0.0f;
		float ilength = 0.0f;
	    float sum = 0.0f;
	    
		sum = v[X]*v[X] + v[Y]*v[Y] + v[Z]*v[Z] + v[W]*v[W];
		
		length = (float)Math.sqrt( sum );
		
	    if ( length != 0 )
	    {
	        ilength = 1/length;
	        r[X] = v[X] * ilength;
	        r[Y] = v[Y] * ilength;
	        r[Z] = v[Z] * ilength;
	        r[W] = v[W] * ilength;
	    }
	    return r;
	}
	
	/**
	 * On zero length, r is left untouched rather than zeroed. r may be v itself, since the length
	 * is computed before any slot is written.
	 */
	public static void normalize(float[] v, float[] r)
	{
		float length = 0.0f;
		float ilength = 0.0f;
	    float sum = 0.0f;
	    
		sum = v[X]*v[X] + v[Y]*v[Y] + v[Z]*v[Z] + v[W]*v[W];
		
		length = (float)Math.sqrt( sum );
		
	    if ( length != 0 )
	    {
	        ilength = 1/length;
	        r[X] = v[X] * ilength;
	        r[Y] = v[Y] * ilength;
	        r[Z] = v[Z] * ilength;
	        r[W] = v[W] * ilength;
	    }
	}

	public float getX()
	{
		return array[X];
	}

	public void setX(float x)
	{
		array[X] = x;
	}

	public float getY()
	{
		return array[Y];
	}

	public void setY(float y)
	{
		array[Y] = y;
	}

	public float getZ()
	{
		return array[Z];
	}

	public void setZ(float z)
	{
		array[Z] = z;
	}
	
	public void incrementX(float delta)
	{
		array[X] += delta;
	}
	
	public void incrementY(float delta)
	{
		array[Y] += delta;
	}
	
	public void incrementZ(float delta)
	{
		array[Z] += delta;
	}
	
	/**
	 * axis is used as a raw index, so only 0 to 3 are valid and other values throw.
	 */
	public void increment(int axis, float delta)
	{
		array[axis] += delta;
	}
	
	/**
	 * Returns a + scale * b. For example, a = (1,1,1,0), scale = 2 and b = (0,1,0,0) give
	 * (1,3,1,0).
	 */
	public static Vector multiplyAndAdd( Vector a, float scale, Vector b)
	{
		Vector c = new Vector();
		
		c.array[X] = a.array[X] + scale*b.array[X];
		c.array[Y] = a.array[Y] + scale*b.array[Y];
		c.array[Z] = a.array[Z] + scale*b.array[Z];
		c.array[W] = a.array[W] + scale*b.array[W];
		return c;
	}
	
	/**
	 * Scales b slot by slot by the matching slot of scale, then adds the result to a.
	 */
	public static Vector multiplyAndAdd( Vector a, Vector scale, Vector b)
	{
		Vector c = new Vector();
		
		c.array[X] = a.array[X] + scale.array[X]*b.array[X];
		c.array[Y] = a.array[Y] + scale.array[Y]*b.array[Y];
		c.array[Z] = a.array[Z] + scale.array[Z]*b.array[Z];
		c.array[W] = a.array[W] + scale.array[W]*b.array[W];
		return c;
	}
	
	/**
	 * Adds scale * a into this vector, so it moves this vector along a.
	 */
	public void multiplyAndAdd( Vector a, float scale )
	{
		array[X] += scale*a.array[X];
		array[Y] += scale*a.array[Y];
		array[Z] += scale*a.array[Z];
		array[W] += scale*a.array[W];
	}
	
	public void multiplyAndAdd( Vector a, Vector scale )
	{
		array[X] += scale.array[X]*a.array[X];
		array[Y] += scale.array[Y]*a.array[Y];
		array[Z] += scale.array[Z]*a.array[Z];
		array[W] += scale.array[W]*a.array[W];
	}
	
	/**
	 * Compares all four slots with ==, so 0.0 equals -0.0 and NaN never equals itself.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o == null)
			return false;
		
		// instanceof also accepts subclasses, so an Angle and a Vector with the same four slots
		// compare equal.
		if(o instanceof Vector)
		{
			Vector v = (Vector)o;
			if(array[X] == v.array[X] && array[Y] == v.array[Y]
			                          && array[Z] == v.array[Z] && array[W] == v.array[W])
				return true;
			else
				return false;
		}
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		int result = 17;

		// Adding 0.0 turns -0.0 into 0.0, which equals() calls equal, before the bits are taken.
		result = 37 * result + Float.floatToIntBits(array[X] + 0.0f);
		result = 37 * result + Float.floatToIntBits(array[Y] + 0.0f);
		result = 37 * result + Float.floatToIntBits(array[Z] + 0.0f);
		result = 37 * result + Float.floatToIntBits(array[W] + 0.0f);
		
		return result;
	}

	@Override
	public String toString()
	{
		// W is not printed.
		return "X[" + array[X] + "] Y[" + array[Y] + "] Z[" + array[Z] + "]";
	}
	
	public static Vector newInstance(Vector v)
	{
		Vector n = new Vector();
		n.array[X] = v.array[X];
		n.array[Y] = v.array[Y];
		n.array[Z] = v.array[Z];
		n.array[W] = v.array[W];
		return n;
	}

	/**
	 * (u1, u2, u3) is the rotation axis and should be of unit length. The angle, in degrees, is
	 * wrapped by range360 and turned into radians for Math.sin and Math.cos.
	 */
	public static float[] rotate(float[] vector, float angle, float u1, float u2 , float u3)
	{
		// result starts at all zeros, which the accumulation below relies on.
		float [][]rotationMatrix = new float[4][4];
		float sin_angle;
		float cos_angle;
		float result[] = new float[4];

		sin_angle = (float) Math.sin(Math.toRadians(GLUtils.range360(angle)));
		cos_angle = (float) Math.cos(Math.toRadians(GLUtils.range360(angle)));

		// Builds the axis-angle rotation matrix. Example: rotating (1,0,0,0) about (0,0,1) with
		// sin 1 and cos 0 gives (0,1,0,0).
		rotationMatrix[0][0] = ((1.0f - cos_angle) * u1 * u1  + cos_angle);
		rotationMatrix[0][1] = ((1.0f - cos_angle) * u1 * u2 - sin_angle * u3);
		rotationMatrix[0][2] = ((1.0f - cos_angle) * u1 * u3 + sin_angle * u2);
		rotationMatrix[0][3] = 0.0f;

		rotationMatrix[1][0] = ((1.0f - cos_angle) * u1 * u2 + sin_angle * u3);
		rotationMatrix[1][1] = ((1.0f - cos_angle) * u2 * u2 + cos_angle);
		rotationMatrix[1][2] = ((1.0f - cos_angle) * u2 * u3 - sin_angle * u1);
		rotationMatrix[1][3] = 0.0f;

		rotationMatrix[2][0] = ((1.0f - cos_angle) * u1 * u3 - sin_angle * u2);
		rotationMatrix[2][1] = ((1.0f - cos_angle) * u2 * u3 + sin_angle * u1);
		rotationMatrix[2][2] = ((1.0f - cos_angle) * u3 * u3 + cos_angle);
		rotationMatrix[2][3] = 0.0f;

		// The last row and column are identity, so W passes through unchanged.
		rotationMatrix[3][0] = 0.0f;
		rotationMatrix[3][1] = 0.0f;
		rotationMatrix[3][2] = 0.0f;
		rotationMatrix[3][3] = 1.0f;

		// Multiplies the matrix by vector as a column, so vector needs at least four elements.
		for(int i = 0; i< 4; i++)
			for(int j = 0; j< 4; j++)
				result[i] += rotationMatrix[i][j] * vector[j];

		return result;
	}

}

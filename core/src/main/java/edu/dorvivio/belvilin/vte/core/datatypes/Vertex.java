package edu.dorvivio.belvilin.vte.core.datatypes;

/**
 * A point in space; W defaults to 0 as in Vector.
 */
public class Vertex extends Vector
{
	/**
	 * Calls the Vector no-argument constructor, so all of Vector's defaults apply.
	 */
	public Vertex()
	{
		super();
	}

	/**
	 * W is left at Vector's default.
	 */
	public Vertex(float x, float y, float z)
	{
		super(x, y, z);
	}

	public Vertex(float x, float y, float z, float w)
	{
		super(x, y, z, w);
	}
}

package edu.dorvivio.belvilin.vte.core.datatypes;

/**
 * Axis-aligned box given by its min and max corners.
 */
public class BoundingBox
{
	private Vertex min;
	private Vertex max;

	public BoundingBox(Vertex min, Vertex max)
	{
		// Stores both corners as given, without copying them or checking min against max.
		this.min = min;
		this.max = max;
	}
}

/*
 * Holds the colours, placement, spot settings and attenuation factors of one fixed-function OpenGL
 * light. Each render call pushes all of them to its GL light id and then enables that id. Because
 * init does nothing, render is the only place this state reaches GL, and it needs a current GL
 * context. The spot direction comes from the Position's forward vector, which Position derives
 * from its Angle.
 */
package edu.dorvivio.belvilin.vte.core.datatypes;

import edu.dorvivio.belvilin.vte.core.Drawable;

import java.awt.Color;

import javax.media.opengl.GL;

/**
 *  This class manages the Light system used for the visualization extensively based on the
 *  OpenGL implementation of the said feature.
 *  
 *
 */
public class Light implements Drawable
{
	public static int AMBIENT                 = 0;
	public static int DIFFUSE                 = 1;
	public static int SPECULAR                = 2;
	public static int POSITION                = 3;
	public static int DIRECTION               = 4;
	public static int EXPONENT                = 5;
	public static int CUTOFF                  = 6;
	public static int CONST_ATTENUATION       = 7;
	public static int LINEAR_ATTENUATION      = 8;
	public static int QUADRATIC_ATTENUATION   = 9;
	
	private Color ambient;
	private Color diffuse;
	private Color specular;
	
	private Position position;
	
	private float exponent = 0.0f;
	/**
	 * In OpenGL, a cutoff of 180 means no spot cone, so by default the light spreads evenly in all
	 * directions.
	 */
	private float cutoff = 180.0f;
	
	/**
	 * The factors 1, 0 and 0 give a divisor of 1 at every distance, so by default the light does
	 * not fade.
	 */
	private float constantAttenuation   = 1.0f;
	private float linearAttenuation    = 0.0f;
	private float quadraticAttenuation = 0.0f;
	
	private int id;

	/**
	 * The id is the GL light handle, such as GL_LIGHT1, that this light sets and enables.
	 */
	public Light(int id)
	{
		this.id = id;
		// Ambient and diffuse get an alpha of 0, and specular is black, so by default this light
		// adds no highlights.
		ambient = new Color(0.8f, 0.8f, 0.8f, 0.0f);
		diffuse = new Color(1.0f, 1.0f, 1.0f, 0.0f);
		specular = new Color(0.0f, 0.0f, 0.0f, 1.0f);
		// A W of 0 in GL_POSITION makes OpenGL treat the light as directional. With yaw and pitch
		// at 0, the forward vector, and so the spot direction, is (0,0,1); roll does not affect
		// it.
		position = new Position(new Vertex(0.0f, 0.0f, 0.0f, 0.0f), new Angle(0.0f, 0.0f, -1.0f) );
	}
	
	public Color getAmbient()
	{
		return ambient;
	}

	@Override
	public void init(GL gl)
	{
		// Keeps the handle the constructor was given.
	}
	
	@Override
	public int render(GL gl)
	{
		// getRGBComponents(null) allocates a new array of red, green, blue and alpha in the range
		// 0 to 1 on every call.
		gl.glLightfv(id,GL.GL_AMBIENT,ambient.getRGBComponents( null ),0);
		gl.glLightfv(id,GL.GL_DIFFUSE,diffuse.getRGBComponents( null ),0);
		gl.glLightfv(id,GL.GL_SPECULAR,specular.getRGBComponents( null ),0);
		// OpenGL transforms the position and the spot direction by the modelview matrix that is
		// current at this call, so the matrix loaded when render runs decides where the light is
		// placed.
		gl.glLightfv(id,GL.GL_POSITION,position.getPosition().array,0);
		gl.glLightfv(id,GL.GL_SPOT_DIRECTION,position.getForward().array,0);
		gl.glLightf(id,GL.GL_SPOT_CUTOFF,cutoff);
		gl.glLightf(id,GL.GL_SPOT_EXPONENT,exponent);
		gl.glLightf(id,GL.GL_CONSTANT_ATTENUATION,constantAttenuation);
		gl.glLightf(id,GL.GL_LINEAR_ATTENUATION,linearAttenuation);
		gl.glLightf(id,GL.GL_QUADRATIC_ATTENUATION,quadraticAttenuation);
		// Only this light id is enabled; GL_LIGHTING itself is not switched on here.
		gl.glEnable(id);
		return 0;
	}
	
	public void setAmbient(Color ambient)
	{
		this.ambient = ambient;
	}

	public float getConstantAttenuation()
	{
		return constantAttenuation;
	}

	public void setConstantAttenuation(float constAttenuation)
	{
		this.constantAttenuation = constAttenuation;
	}

	public float getCutoff()
	{
		return cutoff;
	}

	public void setCutoff(float cutoff)
	{
		this.cutoff = cutoff;
	}

	public Color getDiffuse()
	{
		return diffuse;
	}

	public void setDiffuse(Color diffuse)
	{
		this.diffuse = diffuse;
	}

	public float getExponent()
	{
		return exponent;
	}

	public void setExponent(float exponent)
	{
		this.exponent = exponent;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public float getLinearAttenuation()
	{
		return linearAttenuation;
	}

	public void setLinearAttenuation(float linearAttenuation)
	{
		this.linearAttenuation = linearAttenuation;
	}

	public Position getPosition()
	{
		return position;
	}

	/**
	 * Keeps the reference, so later changes to that Position show up at the next render.
	 */
	public void setPosition(Position position)
	{
		this.position = position;
	}

	public float getQuadraticAttenuation()
	{
		return quadraticAttenuation;
	}

	public void setQuadraticAttenuation(float quadraticAttenuation)
	{
		this.quadraticAttenuation = quadraticAttenuation;
	}

	public Color getSpecular()
	{
		return specular;
	}

	public void setSpecular(Color specular)
	{
		this.specular = specular;
	}

}

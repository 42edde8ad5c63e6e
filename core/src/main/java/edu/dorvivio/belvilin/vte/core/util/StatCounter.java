package edu.dorvivio.belvilin.vte.core.util;

import edu.dorvivio.belvilin.vte.core.Module;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageListener;
import edu.dorvivio.belvilin.vte.core.model.TerrainModel;

/**
 * Proporciona una forma de sacar estadisticas.
 * Toma estadisticas de los frames y triangulos basado en los mensajes.
 * Patron singleton para uso facil
 * recibe eventos de inicializacion
 * 
 */
public class StatCounter implements MessageListener {
	/**
	 * The instance is built when the class loads, so the listener is registered on the bus before
	 * anyone calls getInstance.
	 */
	private static StatCounter instance = new StatCounter();
	
	// Constantes importantes
	private	static final long	testduration   = 1000;		// Tiempo minimo del test
	private static final long	sampleduration = 3000;		// Tiempo de muestra
	                
	private boolean			enabled					= false;
	private boolean			doCalibration   		= true;
	private boolean			startup         		= true;
	private boolean			warmup          		= true;
	private long			warmupTime      		= 5000;		// Tiempo permisible para ignorar los frames
	private int				numframes       		= 0;
	private int				numtris         		= 0;
	private int				maxframes				= 1;
	private long			startuptime				= 0;
	private long			currtime    			= 0;
	private long			lasttime    			= 0;
	private long			deltatime;
	
	private long			numLoops          		= 0;		// Numero de veces que se itera
	private int				sumFrames         		= 0;		// Cuantos frames han pasado
	private long			sumTris	          		= 0;		// Cuantos tri han pasado
	private long			sumTimes          		= 0;		// Tiempo acumulado de las muestras
	private int				loop              		= 0;		// Epoca actual
	private double			avgFps            		= 0;		// promedio aproximado de fps
	private double			ravgFps           		= 0;		// promedio actual de fps
	private double			avgTps            		= 0;		// promedio aproximado de tri por seg
	private double			ravgTps           		= 0;		// promedio actual de tri por seg

	private int				loopCount         		= 5;		// Cuantas veces itera el test
	private double			sumFps            		= 0;		// Suma de frames por segundo
	private double			sumTps            		= 0;		// Suma de tri por segundo
	private int				totalMeasures     		= 0;		// Medida actual

	private String			filename          		= null;		// Nombre del objeto
	private java.text.NumberFormat nf         		= null;

	protected StatCounter() {
		nf					  = java.text.NumberFormat.getNumberInstance();
		// Registramos el modulo como listener
		MessageBus.addListener(this, TerrainModel.ID);
	}
	
	public static StatCounter getInstance(){
		return instance;
	}

	/**
	 * Medida de tri y frames, hace calibracion si se ha reseteado.
	 */
	public void count(int triangles, int frames) {
		// Counting stays off until the first "init" message arrives.
		if (!enabled)
			return;

		if (doCalibration) {
			if (startup) {
				startuptime = System.currentTimeMillis();
				startup		= false;
				System.out.print("FPSCounter warming up...");
			} else if (warmup) {
				currtime = System.currentTimeMillis();
				deltatime = currtime - startuptime;
				// Frames are ignored for warmupTime milliseconds after the first counted call, so
				// startup cost does not enter the numbers.
				if (deltatime > warmupTime) {
					warmup = false;
					lasttime = System.currentTimeMillis();
					System.out.println("Done\n");
					System.out.println(filename + ":");
				}
			} else {
				numframes += frames;
				// Calibration doubles maxframes until one batch takes over testduration, then
				// scales it to last about sampleduration.
				if (numframes >= maxframes) {
					currtime  = System.currentTimeMillis();
					deltatime = currtime - lasttime;
					if (deltatime > testduration) {
						// Extrapolar un estimado de maxframes a incrementar para
						// el siguiente frame. El resultado es un estimado del tiempo de muestra en tres
						// seg.
						maxframes = (int)Math.ceil(numframes * (sampleduration / (double)deltatime));
						doCalibration = false;
						numframes			  = 0;
						lasttime = System.currentTimeMillis();
					} else {
						// Necesitamos ir hasta incrementar el rango de tiempo
						maxframes *= 2;
					}
				}
			}
		} else{
			numframes += frames;
			numtris   += triangles;
			if (numframes >= maxframes) {
				currtime = System.currentTimeMillis();
				deltatime = currtime - lasttime;
				double fps = ((double)numframes) / (deltatime / 1000.0);
				double tps = ((double)numtris) / (deltatime / 1000.0);
				// sumFrames, sumTris and sumTimes are not cleared after each measurement, so the
				// aggregate rates cover everything since the last reset.
				sumFrames += numframes;
				sumTris   += numtris;
				sumTimes  += deltatime;
				sumFps	  += fps;
				sumTps    += tps;
				loop++; 

				if (loop >= loopCount) {
					totalMeasures		  ++;
					// The aggregate rate is weighted by time: 500 frames over 10000 ms gives 50
					// frames/sec.
					avgFps					= (sumFrames*1000.0)/sumTimes;
					// The average rate is an unweighted mean of the per-sample rates, valid
					// because exactly loopCount samples were summed.
					ravgFps					= sumFps / loopCount;
					avgTps					= (sumTris*1000.0)/sumTimes;
					ravgTps					= sumTps / loopCount;

					System.out.println("Measurement # " + totalMeasures + "\n" +
					                   "Aggregate frame rate " + nf.format(avgFps) + " frames/sec\n" + 
					                   "Average frame rate " + nf.format(ravgFps) + " frames/sec\n" + 
					                   "Aggregate triangle rate " + nf.format(avgTps) + " triangles/sec\n" + 
					                   "Average triangle rate " + nf.format(ravgTps) + " triangles/sec\n");
					numLoops ++;
					loop=0;
					sumFps=0;
					sumTps=0;
				}
				numframes = 0;
				numtris   = 0;
				// The time is read after printing, so print time is left out of the next sample.
				lasttime = System.currentTimeMillis();
			}
		}
	}

	public void setWarmupTime(long wt) {
		warmupTime = wt;
	}

	public void setLoopCount(int lc) {
		loopCount = lc;
	}

	/**
	 * Reseteamos las variables de medicion.
	 */
	private void reset() {
		doCalibration   = true;
		startup         = true;
		warmup          = true;
		numframes       = 0;
		numtris         = 0;
		maxframes = 1;
		startuptime = 0;
		currtime    = 0;
		lasttime    = 0;
		numLoops          = 0;
		sumFrames         = 0;
		sumTris           = 0;
		sumTimes          = 0;
		loop              = 0;
		avgFps            = 0;
		ravgFps           = 0;
		avgTps            = 0;
		ravgTps           = 0;
		// This restores loopCount to 5, so a value set through setLoopCount before "init" is lost.
		loopCount         = 5;
		sumFps            = 0;
		sumTps            = 0;
		totalMeasures     = 0; 
	}

	@Override
	public void processEvent(Message<?> m) {
		String name = m.getName();
		Object value = m.getValue();
		if (name.equals(Module.INIT)){
			// A non-String value throws ClassCastException here, and the counter stays as it was.
			filename = (String) value;
			// Reset comes before enabling, so count never runs with the previous test's state.
			reset();
			enabled = true;
		}
	}
}

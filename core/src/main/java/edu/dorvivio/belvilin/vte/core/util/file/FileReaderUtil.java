package edu.dorvivio.belvilin.vte.core.util.file;

import java.io.IOException;

/**
 * La clase encargada de facilitar la lectura del archivo.
 *
 */
public interface FileReaderUtil {
	/** Close the file reader. */

	void close() throws IOException;

	/** Remaining characters. */

	long remaining() throws IOException;

	/** Current position. */

	long position() throws IOException;


	/**
	 * Obtenemos un byte del archivo.
	 *
	 * @return un byte que es el dato
	 */
	byte readByte() throws IOException;

	/**
	 * Obtenemos un byte del archivo.
	 *
	 * @return un byte que es el dato.
	 */
	byte readByte(int offset) throws IOException;

	/**
	 * Obtenemos un short del archivo.
	 *
	 * @return un short
	 */

	short readShort() throws IOException;

	/**
	 * Lee un short con un determinado offset.
	 *
	 * @param offset el off set
	 * @return un short con el offset dado
	 * @throws IOException error lectura de archivo
	 */

	short readShort(int offset) throws IOException;

	/**
	 * Lee un entero.
	 *
	 * @param offset el deseado offset
	 * @return un entero en el offset dado
	 * @throws IOException error de lectura
	 */

	int readInt(int offset) throws IOException;

	/**
	 * Read integers.
	 *
	 * @return an integers
	 * @throws IOException error de lectura
	 */

	int readInt() throws IOException;

	/**
	 * Read float.
	 *
	 * @param offset offset deseado
	 * @return an float
	 * @throws IOException error en el archivo
	 */
	float readFloat(int offset) throws IOException;


	/**
	 * Read float.
	 *
	 * @return an float
	 * @throws IOException error de lectura
	 */
	float readFloat() throws IOException;


	/**
	 * Read double.
	 *
	 * @return un double
	 * @throws IOException error en la lectura
	 */
	double readDouble() throws IOException;

	/**
	 * Read double.
	 *
	 * @param offset el offset
	 * @return un double en el offset dado
	 * @throws IOException error de lectura
	 */
	double readDouble(int offset) throws IOException;

	/**
	 * Set position.
	 *
	 * @param position posicion deseada
	 * @throws IOException error de lectura.
	 */
	void position(int position) throws IOException;
}

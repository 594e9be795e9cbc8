/*
 * Copies image files between working directories when a view action is run, then writes a
 * properties file that lists them. run reads seven settings from the plugin's preference store and
 * collects the names of image files found directly in the untreated directory. It passes those
 * names to moverDirectorio for the card pair and the list pair of directories, and moverDirectorio
 * copies each match through copyFile under the name limpiar gives it. run then writes the names as
 * numbered keys and shows one message box with the outcome. init must be called before run, since
 * run takes its dialogs' shell from the stored view.
 */
package actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import mover.Activator;
import mover.preferences.PreferenceConstants;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ComienzaProcesoViewActionDelegate implements IViewActionDelegate {

	/**
	 * Set by init and null before it; run dereferences it to reach the shell for its message
	 * boxes.
	 */
	private IViewPart view;
	
	public void run(IAction action) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		File directorioSinTratar = new File(store.getString(PreferenceConstants.P_PATH_SIN_TRATAR));
		File directorioListadoOrigen = new File(store.getString(PreferenceConstants.P_PATH_LISTADO_ORIGEN));
		File directorioListadoDestino = new File(store.getString(PreferenceConstants.P_PATH_LISTADO_DESTINO));
		File directorioFichasOrigen = new File(store.getString(PreferenceConstants.P_PATH_FICHA_ORIGEN));
		File directorioFichasDestino = new File(store.getString(PreferenceConstants.P_PATH_FICHA_DESTINO));
		File directorioFichero = new File(store.getString(PreferenceConstants.P_PATH_FICHERO_PROPIEDADES));
		String ficheroPropiedades = store.getString(PreferenceConstants.P_FICHERO_PROPIEDADES);
		
		System.out.println("Se va a proceder a tratar el directorio con las imágenes sin tratar: " + directorioSinTratar.getName());
		// Holds bare file names without their directory, so each source directory is later matched
		// by name alone.
		List<String> ficheros = new ArrayList<>();
		String[] contenido = directorioSinTratar.list();
		// A missing or unset directory lists as null: the user is told, and nothing is copied or written.
		if (contenido == null) {
			MessageBox error = new MessageBox(view.getSite().getShell(), SWT.ICON_ERROR);
			error.setMessage("No se ha podido leer el directorio con las imágenes sin tratar: " + directorioSinTratar.getPath());
			error.open();
			return;
		}
		for (String fichero : contenido) {
			// Subdirectories are skipped even when their names end like images.
			File cadaFichero = new File(directorioSinTratar.getPath() + "/" + fichero);
			if (! cadaFichero.isDirectory() && esImagen(fichero)) {	// Si es una imagen
				ficheros.add(fichero);
			}
		}
		
		System.out.println("Se va a proceder a tratar el directorio: " + directorioFichasOrigen.getName());
		// Both directory pairs are processed even if the first fails, because &= does not
		// short-circuit; copiados ends true only when both calls return true.
		boolean copiados = moverDirectorio(directorioFichasOrigen, directorioFichasDestino, ficheros);
		
		System.out.println("Se va a proceder a tratar el directorio: " + directorioListadoOrigen.getName());
		copiados &= moverDirectorio(directorioListadoOrigen, directorioListadoDestino, ficheros);
		
		System.out.println("Se va a proceder a generar el fichero de propiedades");
		String propiedades = "";
		// Keys start at 1, so [a.jpg, b.png] gives "fichero1=a.jpg\r\nfichero2=b.png\r\n". Names
		// are written as they appear in the untreated directory, not in the renamed form used for
		// the copies. With no images the file is still written, empty.
		for (int i = 1; i <= ficheros.size(); i++) {
			propiedades += "fichero" + i + "=" + ficheros.get(i - 1) + "\r\n";
		}
		
		// Chosen before the file is written, so a write failure below replaces this text.
		String resultado = copiados ? "Todos los ficheros se han movido satisfactoriamente." : "No se han podido copiar todos los ficheros.";
		try {
			System.out.println("Se va a proceder a generar el fichero: " + directorioFichero.getName() + "/" + ficheroPropiedades);
			// PrintWriter creates the file or truncates an existing one, and throws if the file
			// cannot be opened for writing.
			PrintWriter pw = new PrintWriter(new File(directorioFichero.getPath() + "/" + ficheroPropiedades));
			pw.print(propiedades);
		
			pw.close();
		} catch (Exception e) {
			System.out.println("Se ha producido un error al intentar escribir el fichero de propiedades: " + e.getMessage());
			// The workbench stays open, and the message below tells of the failure.
			resultado = "Se ha producido un error al intentar escribir el fichero de propiedades: " + e.getMessage();
		}
		
		MessageBox mensaje = new MessageBox(view.getSite().getShell(), SWT.ICON_INFORMATION);
		mensaje.setMessage(resultado);
		mensaje.open();
	}
	
	/**
	 * Copies each entry of directorioOrigen whose name is in ficheros into directorioDestino,
	 * under the name limpiar gives it. False when the directory can't be read or a copy fails.
	 */
	private static boolean moverDirectorio(File directorioOrigen, File directorioDestino, List<String> ficheros) {
		// listFiles returns null when the directory is missing or cannot be read; run still goes
		// on to the other directory pair.
		File[] contenido = directorioOrigen.listFiles();
		if (contenido == null) {
			return false;
		}
		boolean copiados = true;
		for (File fichero : contenido) {
			if (ficheros.contains(fichero.getName())) {
				String renombrado = limpiar(fichero.getName());
				File movido = new File(directorioDestino + "/" + renombrado);
				// One failed copy makes the result false, but the loop keeps copying the remaining
				// matches.
				copiados &= copyFile(fichero, movido);
			}
		}
		return copiados;
	}
	
	/**
	 * Replaces spaces and lowercase accented vowels only: "Mi foto ó.jpg" becomes "Mi_foto_o.jpg".
	 * Uppercase accented letters and other characters are kept.
	 */
	private static String limpiar(String cadena) {
		cadena = cadena.replace(" ", "_");
		cadena = cadena.replace("á", "a");
		cadena = cadena.replace("é", "e");
		cadena = cadena.replace("í", "i");
		cadena = cadena.replace("ó", "o");
		cadena = cadena.replace("ú", "u");
		return cadena;
	}
	
	/**
	 * Overwrites any existing destination, because FileOutputStream truncates it. Returns true on
	 * success and false on an IOException, and never throws that exception to the caller.
	 */
	public static boolean copyFile(File ficheroOrigen, File ficheroDestino) {
		FileChannel source = null;
		FileChannel destination = null;

		try {
		    if (! ficheroDestino.exists()) {
		        ficheroDestino.createNewFile();
		    }
		    source = new FileInputStream(ficheroOrigen).getChannel();
		    destination = new FileOutputStream(ficheroDestino).getChannel();
	        long count = 0;
	        // transferFrom can move fewer bytes than requested, so the loop advances count until
	        // it reaches size. For example, with size 10 and 6 bytes moved first, the next call
	        // asks for 4 bytes at position 6. An empty source gives size 0 and ends at once.
	        long size = source.size();              
	        while((count += destination.transferFrom(source, count, size-count)) < size);
	        return true;
		} catch (IOException e) {
			// The caller goes on with the next file, and the final message tells that not all were copied.
			System.out.println("Se ha producido un error al intentar copiar el fichero: " + ficheroOrigen.getPath() + " a " + ficheroDestino.getPath());
			return false;
		} finally {
		    // Both channels are closed on every path, including after the return true above. A
		    // failure while closing is only printed and does not change the result.
		    if (source != null) {
		        try {
					source.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		    if (destination != null) {
		        try {
					destination.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		}
	}
	
	/**
	 * Checks the suffix case-insensitively, so "Foto.JPG" passes; ".tif" does not match any of the
	 * listed suffixes.
	 */
	private boolean esImagen(String fichero) {
		if (fichero.toLowerCase().endsWith(".jpg")) {
			return true;
		} else if (fichero.toLowerCase().endsWith(".jpeg")) {
			return true;
		} else if (fichero.toLowerCase().endsWith(".png")) {
			return true;
		} else if (fichero.toLowerCase().endsWith(".bmp")) {
			return true;
		} else if (fichero.toLowerCase().endsWith(".tiff")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Left empty because run does not depend on the current selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void init(IViewPart view) {
		this.view = view;
	}
	
}

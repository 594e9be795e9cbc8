/*
 * Tests the toolbar action end to end inside a running workbench, working on a temporary tree of
 * folders. preparar builds the folders and points all seven preferences of the plug-in's shared
 * store at them. pulsarBoton finds the button, runs its action and reads the text of the modal box
 * it opens, using a repeating timer that also closes the box. contenido turns a destination folder
 * into "name=content" pairs, so the checks show which files were copied and from which source
 * folder. Each test calls preparar before changing single values, because the action reads every
 * path from that store.
 */
package actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import mover.Activator;
import mover.preferences.PreferenceConstants;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ComienzaProcesoViewActionDelegateTest {

	@TempDir
	Path raiz;

	@Test
	public void elBotonCopiaLasImagenesYEscribeElFicheroDePropiedades() throws Exception {
		// preparar has to run first, since it sets every path the action reads.
		preparar();
		assertEquals("Todos los ficheros se han movido satisfactoriamente.", pulsarBoton());

		// Only the two images in sinTratar are copied from each source: notas.txt, the folder
		// fotos.jpg and "sin pareja.jpg" stay behind. "Foto María.jpg" arrives as
		// "Foto_Maria.jpg", and the "ficha " or "listado " prefix in the content shows which
		// source folder it came from.
		assertEquals(Set.of("Foto_Maria.jpg=ficha Foto María.jpg", "plano.PNG=ficha plano.PNG"), contenido(raiz.resolve("fichaDestino")));
		assertEquals(Set.of("Foto_Maria.jpg=listado Foto María.jpg", "plano.PNG=listado plano.PNG"), contenido(raiz.resolve("listadoDestino")));
		// A line for each image, under its name as found, with 1-based keys and CRLF; the order
		// follows the folder's listing.
		String propiedades = Files.readString(raiz.resolve("cambios.properties"));
		assertTrue(propiedades.endsWith("\r\n"));
		String[] lineas = propiedades.split("\r\n");
		assertEquals(2, lineas.length);
		Set<String> nombres = new HashSet<>();
		// Key i + 1 makes the first line start with "fichero1=" and the second with "fichero2=".
		for (int i = 0; i < lineas.length; i++) {
			assertTrue(lineas[i].startsWith("fichero" + (i + 1) + "="), lineas[i]);
			// The value is everything after the first '=', which is the image's name as found in
			// sinTratar.
			nombres.add(lineas[i].substring(lineas[i].indexOf('=') + 1));
		}
		assertEquals(Set.of("Foto María.jpg", "plano.PNG"), nombres);
	}

	// Each missing folder is told to the user, and the workbench stays open.
	@Test
	public void unaCarpetaQueFaltaSeAvisa() throws Exception {
		// Only the ficha destination is missing, and the listado copies and the properties file
		// are still written, so one failing folder doesn't stop the rest.
		IPreferenceStore store = preparar();
		store.setValue(PreferenceConstants.P_PATH_FICHA_DESTINO, raiz.resolve("falta").toString());
		assertEquals("No se han podido copiar todos los ficheros.", pulsarBoton());
		assertEquals(2, contenido(raiz.resolve("listadoDestino")).size());
		assertTrue(Files.exists(raiz.resolve("cambios.properties")));

		// The properties file's folder is now missing; the message starts with the fixed prefix
		// and goes on with the error's text.
		store.setValue(PreferenceConstants.P_PATH_FICHERO_PROPIEDADES, raiz.resolve("falta").toString());
		assertTrue(pulsarBoton().startsWith("Se ha producido un error al intentar escribir el fichero de propiedades: "));

		// Deleting the file lets the last step show that nothing is written when sinTratar can't
		// be read.
		Files.delete(raiz.resolve("cambios.properties"));
		store.setValue(PreferenceConstants.P_PATH_FICHERO_PROPIEDADES, raiz.toString());
		store.setValue(PreferenceConstants.P_PATH_SIN_TRATAR, raiz.resolve("falta").toString());
		assertEquals("No se ha podido leer el directorio con las imágenes sin tratar: " + raiz.resolve("falta"), pulsarBoton());
		assertFalse(Files.exists(raiz.resolve("cambios.properties")));
	}

	private IPreferenceStore preparar() throws IOException {
		Path sinTratar = Files.createDirectory(raiz.resolve("sinTratar"));
		Path fichaOrigen = Files.createDirectory(raiz.resolve("fichaOrigen"));
		Path fichaDestino = Files.createDirectory(raiz.resolve("fichaDestino"));
		Path listadoOrigen = Files.createDirectory(raiz.resolve("listadoOrigen"));
		Path listadoDestino = Files.createDirectory(raiz.resolve("listadoDestino"));
		// Going by the first test, ".jpg" and upper-case ".PNG" both count as images, and ".txt"
		// does not.
		for (String nombre : new String[] { "Foto María.jpg", "plano.PNG", "notas.txt" }) {
			Files.writeString(sinTratar.resolve(nombre), "");
		}
		// A folder named like an image is no image.
		Files.createDirectory(sinTratar.resolve("fotos.jpg"));
		// Each source holds the images plus decoys: names that aren't images and "sin pareja.jpg",
		// which has no file in sinTratar.
		for (String nombre : new String[] { "Foto María.jpg", "plano.PNG", "notas.txt", "fotos.jpg", "sin pareja.jpg" }) {
			Files.writeString(fichaOrigen.resolve(nombre), "ficha " + nombre);
			Files.writeString(listadoOrigen.resolve(nombre), "listado " + nombre);
		}
		// The action reads this same store through the activator, so the values set here are the
		// ones it uses.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(PreferenceConstants.P_PATH_SIN_TRATAR, sinTratar.toString());
		store.setValue(PreferenceConstants.P_PATH_FICHA_ORIGEN, fichaOrigen.toString());
		store.setValue(PreferenceConstants.P_PATH_FICHA_DESTINO, fichaDestino.toString());
		store.setValue(PreferenceConstants.P_PATH_LISTADO_ORIGEN, listadoOrigen.toString());
		store.setValue(PreferenceConstants.P_PATH_LISTADO_DESTINO, listadoDestino.toString());
		// The properties folder is raiz itself, so cambios.properties lands beside the other
		// folders.
		store.setValue(PreferenceConstants.P_PATH_FICHERO_PROPIEDADES, raiz.toString());
		store.setValue(PreferenceConstants.P_FICHERO_PROPIEDADES, "cambios.properties");
		return store;
	}

	// Presses the toolbar's button and returns the message of the box it opens.
	private static String pulsarBoton() throws PartInitException {
		IViewPart vista = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		ActionContributionItem boton = (ActionContributionItem) vista.getViewSite().getActionBars().getToolBarManager()
				.find("actions.ComienzaProcesoViewActionDelegate");
		// The message box is native and modal: its message is read through the display, where SWT on
		// GTK keeps the open dialog, and Escape is pressed until it has closed.
		Display display = Display.getCurrent();
		// One-element arrays serve as mutable holders, because the anonymous Runnable can only
		// capture effectively final locals.
		boolean[] terminado = { false };
		String[] mensaje = { null };
		// The timer runs on the UI thread while run() is blocked in the box's modal loop. Every
		// 500 ms it reads the open box's message, posts Escape down and up, and schedules itself
		// again until terminado is set, so a later box overwrites the earlier message.
		display.timerExec(500, new Runnable() {
			public void run() {
				if (!terminado[0]) {
					MessageBox caja = (MessageBox) display.getData("org.eclipse.swt.internal.gtk.getModalDialog");
					if (caja != null) {
						mensaje[0] = caja.getMessage();
					}
					pulsarEscape(display, SWT.KeyDown);
					pulsarEscape(display, SWT.KeyUp);
					display.timerExec(500, this);
				}
			}
		});
		try {
			// run() returns only after the box has been closed by the timer's Escape.
			boton.getAction().run();
		} finally {
			// Setting the flag in finally stops the timer even if the action throws.
			terminado[0] = true;
		}
		// Null when no box was seen.
		return mensaje[0];
	}

	/**
	 * display.post sends the key as an operating-system event, so it reaches the native dialog
	 * rather than only SWT widgets.
	 */
	private static void pulsarEscape(Display display, int tipo) {
		Event evento = new Event();
		evento.type = tipo;
		evento.keyCode = SWT.ESC;
		display.post(evento);
	}

	// Each file of the folder as "name=content".
	private static Set<String> contenido(Path carpeta) throws IOException {
		Set<String> ficheros = new HashSet<>();
		// try-with-resources closes the directory stream; the listing order doesn't matter because
		// the result is a set.
		try (DirectoryStream<Path> lista = Files.newDirectoryStream(carpeta)) {
			for (Path fichero : lista) {
				ficheros.add(fichero.getFileName() + "=" + Files.readString(fichero));
			}
		}
		return ficheros;
	}

}

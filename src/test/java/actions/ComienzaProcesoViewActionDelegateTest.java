package actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ComienzaProcesoViewActionDelegateTest {

	@TempDir
	Path raiz;

	@Test
	public void elBotonCopiaLasImagenesYEscribeElFicheroDePropiedades() throws Exception {
		Path sinTratar = Files.createDirectory(raiz.resolve("sinTratar"));
		Path fichaOrigen = Files.createDirectory(raiz.resolve("fichaOrigen"));
		Path fichaDestino = Files.createDirectory(raiz.resolve("fichaDestino"));
		Path listadoOrigen = Files.createDirectory(raiz.resolve("listadoOrigen"));
		Path listadoDestino = Files.createDirectory(raiz.resolve("listadoDestino"));
		for (String nombre : new String[] { "Foto María.jpg", "plano.PNG", "notas.txt" }) {
			Files.writeString(sinTratar.resolve(nombre), "");
		}
		// A folder named like an image is no image.
		Files.createDirectory(sinTratar.resolve("fotos.jpg"));
		for (String nombre : new String[] { "Foto María.jpg", "plano.PNG", "notas.txt", "fotos.jpg", "sin pareja.jpg" }) {
			Files.writeString(fichaOrigen.resolve(nombre), "ficha " + nombre);
			Files.writeString(listadoOrigen.resolve(nombre), "listado " + nombre);
		}
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(PreferenceConstants.P_PATH_SIN_TRATAR, sinTratar.toString());
		store.setValue(PreferenceConstants.P_PATH_FICHA_ORIGEN, fichaOrigen.toString());
		store.setValue(PreferenceConstants.P_PATH_FICHA_DESTINO, fichaDestino.toString());
		store.setValue(PreferenceConstants.P_PATH_LISTADO_ORIGEN, listadoOrigen.toString());
		store.setValue(PreferenceConstants.P_PATH_LISTADO_DESTINO, listadoDestino.toString());
		store.setValue(PreferenceConstants.P_PATH_FICHERO_PROPIEDADES, raiz.toString());
		store.setValue(PreferenceConstants.P_FICHERO_PROPIEDADES, "cambios.properties");

		IViewPart vista = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		ActionContributionItem boton = (ActionContributionItem) vista.getViewSite().getActionBars().getToolBarManager()
				.find("actions.ComienzaProcesoViewActionDelegate");
		// The closing message box is native and modal: Escape is pressed until it has closed.
		Display display = Display.getCurrent();
		boolean[] terminado = { false };
		display.timerExec(500, new Runnable() {
			public void run() {
				if (!terminado[0]) {
					pulsarEscape(display, SWT.KeyDown);
					pulsarEscape(display, SWT.KeyUp);
					display.timerExec(500, this);
				}
			}
		});
		boton.getAction().run();
		terminado[0] = true;

		assertEquals(Set.of("Foto_Maria.jpg=ficha Foto María.jpg", "plano.PNG=ficha plano.PNG"), contenido(fichaDestino));
		assertEquals(Set.of("Foto_Maria.jpg=listado Foto María.jpg", "plano.PNG=listado plano.PNG"), contenido(listadoDestino));
		// A line for each image, under its name as found, with 1-based keys and CRLF; the order
		// follows the folder's listing.
		String propiedades = Files.readString(raiz.resolve("cambios.properties"));
		assertTrue(propiedades.endsWith("\r\n"));
		String[] lineas = propiedades.split("\r\n");
		assertEquals(2, lineas.length);
		Set<String> nombres = new HashSet<>();
		for (int i = 0; i < lineas.length; i++) {
			assertTrue(lineas[i].startsWith("fichero" + (i + 1) + "="), lineas[i]);
			nombres.add(lineas[i].substring(lineas[i].indexOf('=') + 1));
		}
		assertEquals(Set.of("Foto María.jpg", "plano.PNG"), nombres);
	}

	private static void pulsarEscape(Display display, int tipo) {
		Event evento = new Event();
		evento.type = tipo;
		evento.keyCode = SWT.ESC;
		display.post(evento);
	}

	// Each file of the folder as "name=content".
	private static Set<String> contenido(Path carpeta) throws IOException {
		Set<String> ficheros = new HashSet<>();
		try (DirectoryStream<Path> lista = Files.newDirectoryStream(carpeta)) {
			for (Path fichero : lista) {
				ficheros.add(fichero.getFileName() + "=" + Files.readString(fichero));
			}
		}
		return ficheros;
	}

}

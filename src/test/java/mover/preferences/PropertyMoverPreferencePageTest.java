/*
 * Opens the plug-in's preference page in a real preference dialog with its seven values cleared,
 * and leads the fields through each of the page's error messages in turn. Then the test saves the
 * values with the dialog's default button. buscarCampos collects the text fields depth-first, so
 * the list follows page order. escribir sets a field and fires focus-out so the editors check the
 * new value. CLAVES lists the keys in that same order, so campos.get(i) and CLAVES[i] match when
 * the stored values are checked.
 */
package mover.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mover.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PropertyMoverPreferencePageTest {

	/**
	 * Ordered like the page's fields: six directories, then the properties file's name.
	 */
	private static final String[] CLAVES = { PreferenceConstants.P_PATH_SIN_TRATAR, PreferenceConstants.P_PATH_LISTADO_ORIGEN,
			PreferenceConstants.P_PATH_LISTADO_DESTINO, PreferenceConstants.P_PATH_FICHA_ORIGEN, PreferenceConstants.P_PATH_FICHA_DESTINO,
			PreferenceConstants.P_PATH_FICHERO_PROPIEDADES, PreferenceConstants.P_FICHERO_PROPIEDADES };

	@TempDir
	Path raiz;

	@Test
	public void laPaginaExigeLosSieteValoresYLosGuardaAlAceptar() throws IOException {
		// The page opens with the seven fields empty.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		for (String clave : CLAVES) {
			store.setToDefault(clave);
		}
		PreferenceDialog dialogo = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"mover.preferences.PropertyMoverPreferencePage", null, null);
		// Without blocking, open() returns at once and the test can drive the page while the
		// dialog stays up.
		dialogo.setBlockOnOpen(false);
		dialogo.open();
		PropertyMoverPreferencePage pagina = (PropertyMoverPreferencePage) dialogo.getSelectedPage();
		// The page's text fields, in page order.
		List<Text> campos = new ArrayList<>();
		buscarCampos(pagina.getControl(), campos);
		assertEquals(7, campos.size());

		// With every field empty, the error names the first field, the folder of untreated images.
		assertFalse(pagina.isValid());
		assertEquals("Se debe seleccionar el directorio que contiene las imágenes sin tratar.", pagina.getErrorMessage());

		// The first six fields get existing folders valor0 to valor5, so only the file name is
		// still missing.
		for (int i = 0; i < 6; i++) {
			escribir(campos.get(i), Files.createDirectory(raiz.resolve("valor" + i)).toString());
		}
		assertFalse(pagina.isValid());
		assertEquals("Se debe introducir el nombre del fichero de propiedades. Este debe de ser cambios.properties.", pagina.getErrorMessage());

		escribir(campos.get(6), "cambios.properties");
		assertTrue(pagina.isValid());
		assertNull(pagina.getErrorMessage());

		// A path that doesn't exist fails even though the field isn't empty; putting valor0 back
		// makes the page valid again.
		escribir(campos.get(0), raiz.resolve("falta").toString());
		assertFalse(pagina.isValid());
		assertEquals("Los directorios seleccionados deben existir.", pagina.getErrorMessage());
		escribir(campos.get(0), raiz.resolve("valor0").toString());
		assertTrue(pagina.isValid());

		// The default button is "Apply and Close".
		dialogo.getShell().getDefaultButton().notifyListeners(SWT.Selection, null);
		// After Apply and Close, each key holds the value typed into its field.
		for (int i = 0; i < 6; i++) {
			assertEquals(raiz.resolve("valor" + i).toString(), store.getString(CLAVES[i]));
		}
		assertEquals("cambios.properties", store.getString(CLAVES[6]));
	}

	// The directory editors check their value when the field loses focus, as when the user moves on.
	private static void escribir(Text campo, String valor) {
		campo.setText(valor);
		campo.notifyListeners(SWT.FocusOut, new Event());
	}

	/**
	 * A Text is collected as a leaf, and every other Composite is searched through its children in
	 * order.
	 */
	private static void buscarCampos(Control control, List<Text> campos) {
		if (control instanceof Text) {
			campos.add((Text) control);
		} else if (control instanceof Composite) {
			for (Control hijo : ((Composite) control).getChildren()) {
				buscarCampos(hijo, campos);
			}
		}
	}

}

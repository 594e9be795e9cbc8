/*
 * Builds a workbench preference page that edits the action's seven settings and validates them.
 * The constructor binds the page to the plugin's preference store, and createFieldEditors adds six
 * directory editors and one text editor, each tied to a PreferenceConstants key. Whenever an
 * editor's value changes, propertyChange reruns checkState. checkState reports the first empty
 * field in display order, or a failed editor check, and sets the page's validity to match.
 */
package mover.preferences;

import mover.Activator;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This page edits the seven settings the action reads. It is valid only when none of them is
 * empty and each directory exists.
 */
public class PropertyMoverPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * These fields are null until createFieldEditors runs, and checkState reads their current
	 * unsaved text from them.
	 */
	private DirectoryFieldEditor directorioSinTratar;
	private DirectoryFieldEditor directorioListadoOrigen;
	private DirectoryFieldEditor directorioListadoDestino;
	private DirectoryFieldEditor directorioFichaOrigen;
	private DirectoryFieldEditor directorioFichaDestino;
	private DirectoryFieldEditor directorioFicheroPropiedades;
	private StringFieldEditor ficheroPropiedades;
	
	
	public PropertyMoverPreferencePage() {
		// GRID lays each editor's label, text box and browse button out in aligned columns.
		super(GRID);
		
		// Set here so the editors load from and save to the same store that the action reads when
		// run.
		this.setPreferenceStore(Activator.getDefault().getPreferenceStore());
		this.setDescription("Selecciona los directorios de trabajo para ejecutar el proceso");
	}
	@Override
	public void createFieldEditors() {
		directorioSinTratar = new DirectoryFieldEditor(PreferenceConstants.P_PATH_SIN_TRATAR, "Directorio sin tratar:", getFieldEditorParent());
		addField(directorioSinTratar);
		
		directorioListadoOrigen = new DirectoryFieldEditor(PreferenceConstants.P_PATH_LISTADO_ORIGEN, "Directorio listado origen:", getFieldEditorParent());
		addField(directorioListadoOrigen);
		
		directorioListadoDestino = new DirectoryFieldEditor(PreferenceConstants.P_PATH_LISTADO_DESTINO, "Directorio listado destino:", getFieldEditorParent());
		addField(directorioListadoDestino);
		
		directorioFichaOrigen = new DirectoryFieldEditor(PreferenceConstants.P_PATH_FICHA_ORIGEN, "Directorio ficha origen:", getFieldEditorParent());
		addField(directorioFichaOrigen);
		
		directorioFichaDestino = new DirectoryFieldEditor(PreferenceConstants.P_PATH_FICHA_DESTINO, "Directorio ficha destino:", getFieldEditorParent());
		addField(directorioFichaDestino);
		
		directorioFicheroPropiedades = new DirectoryFieldEditor(PreferenceConstants.P_PATH_FICHERO_PROPIEDADES, "Directorio fichero propiedades:", getFieldEditorParent());
		addField(directorioFicheroPropiedades);
		
		// A plain text editor: only the file name is entered here, and the action creates the file
		// inside the directory chosen above.
		ficheroPropiedades = new StringFieldEditor(PreferenceConstants.P_FICHERO_PROPIEDADES, "Nombre del fichero de propiedades:", getFieldEditorParent());
		addField(ficheroPropiedades);
	}

	/**
	 * Nothing to set up, because the store is already assigned in the constructor.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		
	    // Every editor is rechecked on any value change, so the message follows the current text
	    // of all seven fields, not only the one just edited.
	    if (event.getProperty().equals(FieldEditor.VALUE)){
	    	checkState();
	    }
	}
	
	@Override
	protected void checkState() {
	  // The editors' own checks run first. The chain below then sets the page's message, and keeps
	  // the page invalid when one of those checks failed.
	  super.checkState();
	  
	  // The first empty field in display order wins. If both the untreated directory and the file
	  // name are empty, only the untreated-directory message is shown.
	  if (directorioSinTratar.getStringValue() == null || directorioSinTratar.getStringValue().equals("")) {
		  setErrorMessage("Se debe seleccionar el directorio que contiene las imágenes sin tratar.");
		  setValid(false);
	  } else if (directorioListadoOrigen.getStringValue() == null || directorioListadoOrigen.getStringValue().equals("")) {
	  	  setErrorMessage("Se debe seleccionar el directorio que contiene las imágenes de origen del listado.");
		  setValid(false);
	  } else if (directorioListadoDestino.getStringValue() == null || directorioListadoDestino.getStringValue().equals("")) {
	  	  setErrorMessage("Se debe seleccionar el directorio que contiene las imágenes de destino del listado.");
		  setValid(false);
	  } else if (directorioFichaOrigen.getStringValue() == null || directorioFichaOrigen.getStringValue().equals("")) {
	  	  setErrorMessage("Se debe seleccionar el directorio que contiene las imágenes de origen de las fichas.");
		  setValid(false);
	  } else if (directorioFichaDestino.getStringValue() == null || directorioFichaDestino.getStringValue().equals("")) {
	  	  setErrorMessage("Se debe seleccionar el directorio que contiene las imágenes de destino de las fichas.");
		  setValid(false);
	  } else if (directorioFicheroPropiedades.getStringValue() == null || directorioFicheroPropiedades.getStringValue().equals("")) {
	  	  setErrorMessage("Se debe seleccionar el directorio donde se va a guardar el fichero de propiedades.");
		  setValid(false);
	  } else if (ficheroPropiedades.getStringValue() == null || ficheroPropiedades.getStringValue().equals("")) {
	  	  setErrorMessage("Se debe introducir el nombre del fichero de propiedades. Este debe de ser cambios.properties.");
		  setValid(false);
	  } else if (! isValid()) {
		  setErrorMessage("Los directorios seleccionados deben existir.");
	  } else {
		  // Clearing the message and marking the page valid lets the page's values be applied.
		  setErrorMessage(null);
		  setValid(true);
	  }
	  
	}
}

/*
 * Keys under which the preference page saves and the action reads the seven settings. Changing a
 * value here means previously saved settings are no longer found.
 */
package mover.preferences;

public class PreferenceConstants {

	public static final String P_PATH_SIN_TRATAR = "pathSinTratar";
	public static final String P_PATH_LISTADO_ORIGEN = "pathListadoOrigen";
	public static final String P_PATH_LISTADO_DESTINO = "pathListadoDestino";
	public static final String P_PATH_FICHA_ORIGEN = "pathFichaOrigen";
	public static final String P_PATH_FICHA_DESTINO = "pathFichaDestino";
	public static final String P_PATH_FICHERO_PROPIEDADES = "pathFicheroPropiedades";
	public static final String P_FICHERO_PROPIEDADES = "nombreFicheroPropiedades";

}

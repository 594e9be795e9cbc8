#!/usr/bin/env bash
# Starts an Eclipse IDE workbench made of the pom's runtime dependencies, with the built plug-in
# installed. Needs Maven 3.9 as mvn and JAVA_HOME on a JDK 21 or later. Usage: ./start.sh [workspace]
set -e
cd "$(dirname "$0")"
workspace=$(realpath -m "${1:-workspace}")
mvn -q package -DskipTests dependency:copy-dependencies -DincludeScope=runtime
cd target/dependency
# The jars with no bundle manifest (Batik, the SAC API) become the one bundle the e4 CSS engine requires.
rm -rf batik && mkdir batik
bundles=
for jar in *.jar; do
	if ! unzip -p "$jar" META-INF/MANIFEST.MF | grep -q Bundle-SymbolicName; then
		unzip -qo "$jar" -d batik
	elif [[ $jar == org.apache.felix.scr-* || $jar == org.eclipse.core.runtime-* ]]; then
		bundles+="$jar@start,"
	elif [[ $jar != org.eclipse.osgi-* ]]; then
		bundles+="$jar,"
	fi
done
printf '%s\n' 'Manifest-Version: 1.0' 'Bundle-ManifestVersion: 2' 'Bundle-SymbolicName: org.apache.batik.css' 'Bundle-Version: 1.19.0' \
	'Export-Package: org.apache.batik.css.parser,org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0' > batik/META-INF/MANIFEST.MF
exec "$JAVA_HOME/bin/java" -Dosgi.bundles="${bundles}batik,../mover-1.0.0-SNAPSHOT.jar" -jar org.eclipse.osgi-*.jar \
	-data "$workspace" -application org.eclipse.ui.ide.workbench

#!/usr/bin/env bash
# Starts what the program needs on this machine: PostgreSQL (with the schema the project ships),
# then WildFly (standalone-full) with target/cms.war deployed. Prints the console's address.
# Run `mvn package` first (the README's test command does both).
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
RUN="$ROOT/target/run"
mkdir -p "$RUN"
WILDFLY_VERSION=26.1.3.Final
JBOSS_HOME="$ROOT/target/wildfly-$WILDFLY_VERSION"
DB_NAME=${CMS_DB_NAME:-cms}
DB_USER=${CMS_DB_USER:-cms}
DB_PASSWORD=${CMS_DB_PASSWORD:-cms}
PORT_OFFSET=${CMS_PORT_OFFSET:-0}  # shifts WildFly's ports (8080, 9990...) for a second instance
MGMT_USER=${CMS_MGMT_USER:-cmsadmin}
MGMT_PASSWORD=${CMS_MGMT_PASSWORD:-cms-Admin-1}
WAR="$ROOT/target/cms.war"
[ -f "$WAR" ] || { echo "start: $WAR is missing: run 'mvn -DskipITs package' first" >&2; exit 1; }

# --- PostgreSQL (Debian's), the local cluster
if ! command -v pg_lsclusters >/dev/null 2>&1; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
read -r PG_VERSION PG_CLUSTER PG_PORT PG_STATUS _ < <(pg_lsclusters -h | head -n 1)
if [ "$PG_STATUS" != "online" ]; then
  pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
  echo "$PG_VERSION $PG_CLUSTER" > "$RUN/postgres.started"
fi
psql_admin() { runuser -u postgres -- psql -p "$PG_PORT" -v ON_ERROR_STOP=1 -qAt "$@"; }
if [ -z "$(psql_admin -v v="$DB_USER" <<< "select 1 from pg_roles where rolname = :'v'")" ]; then
  psql_admin -c "create role \"$DB_USER\" login password '$DB_PASSWORD'"
fi
# The schema files that the project ships (src/main/resources/sql/*.sql), loaded in name order
# into a new database whenever they change; the seed rows (*.seed.sql) after all of them.
SCHEMA_FILES=$(ls -1 src/main/resources/sql/*.sql 2>/dev/null | grep -v '\.seed\.sql$' || true)
SCHEMA_FILES="$SCHEMA_FILES $(ls -1 src/main/resources/sql/*.seed.sql 2>/dev/null || true)"
SCHEMA_SUM=$( (echo "$DB_NAME"; for f in $SCHEMA_FILES; do cat "$f"; done) | sha1sum | cut -d' ' -f1)
if [ -z "$(psql_admin -v v="$DB_NAME" <<< "select 1 from pg_database where datname = :'v'")" ] \
   || [ "$(cat "$RUN/schema.sha1" 2>/dev/null)" != "$SCHEMA_SUM" ]; then
  psql_admin -c "drop database if exists \"$DB_NAME\" with (force)"
  psql_admin -c "create database \"$DB_NAME\" owner \"$DB_USER\""
  for f in $SCHEMA_FILES; do
    echo "start: loading $f"
    PGPASSWORD="$DB_PASSWORD" psql -h 127.0.0.1 -p "$PG_PORT" -U "$DB_USER" -d "$DB_NAME" -v ON_ERROR_STOP=1 -q -f "$f"
  done
  echo "$SCHEMA_SUM" > "$RUN/schema.sha1"
fi
# The application's own services user (it reads the settings, such as the LDAP sync schedule):
# a password made once for this instance, set on the user and given to the server as the system
# property neptune.services.password.
[ -s "$RUN/services.properties" ] || ( umask 077
  echo "neptune.services.password=$(head -c 24 /dev/urandom | base64 | tr -d '/+=')" > "$RUN/services.properties" )
SERVICES_SHA1=$(sed -n 's/^neptune.services.password=//p' "$RUN/services.properties" | tr -d '\n' | sha1sum | cut -d' ' -f1)
PGPASSWORD="$DB_PASSWORD" psql -h 127.0.0.1 -p "$PG_PORT" -U "$DB_USER" -d "$DB_NAME" -v ON_ERROR_STOP=1 -q \
    -v h="$SERVICES_SHA1" <<< "update cms_user set password = :'h' where username = 'services'"

# --- WildFly, from Maven Central, configured once
if [ ! -x "$JBOSS_HOME/bin/standalone.sh" ]; then
  mvn -q -B dependency:unpack -Dartifact=org.wildfly:wildfly-dist:$WILDFLY_VERSION:zip \
      -DoutputDirectory="$ROOT/target"
fi
if [ ! -f "$JBOSS_HOME/.cms-configured" ]; then
  PG_JAR=$(ls "$HOME"/.m2/repository/org/postgresql/postgresql/42.5.4/postgresql-42.5.4.jar 2>/dev/null || true)
  [ -n "$PG_JAR" ] || mvn -q -B dependency:get -Dartifact=org.postgresql:postgresql:42.5.4
  PG_JAR="$HOME/.m2/repository/org/postgresql/postgresql/42.5.4/postgresql-42.5.4.jar"
  "$JBOSS_HOME/bin/add-user.sh" -s -u "$MGMT_USER" -p "$MGMT_PASSWORD"
  # The gateway of a deployment: /workflow of this server goes to the workflow engine (the
  # work-order cleanup's archive call); neptune.http.baseUrl is this server, whatever its offset.
  # use-deployment-logging-config=false: the WAR's own log4j 1.2 reads its log4j.properties (the
  # server would take that file over and the application's log lines would be lost). The rules
  # engine's queue/EventQueue; methods without a role annotation stay open to every caller, as in
  # the application servers the EJBs were written for.
  cat > "$RUN/configure.cli" <<CLI
embed-server --server-config=standalone-full.xml --std-out=discard
module add --name=org.postgresql --resources=$PG_JAR --dependencies=javax.api,javax.transaction.api
/subsystem=datasources/jdbc-driver=postgresql:add(driver-name=postgresql,driver-module-name=org.postgresql,driver-xa-datasource-class-name=org.postgresql.xa.PGXADataSource)
data-source add --name=NeptuneDS --jndi-name=java:/neptune/datasource --driver-name=postgresql --connection-url=jdbc:postgresql://127.0.0.1:$PG_PORT/$DB_NAME --user-name=$DB_USER --password=$DB_PASSWORD
/system-property=com.sysavio.cms.product.dir:add(value=$ROOT/product)
/subsystem=logging:write-attribute(name=use-deployment-logging-config,value=false)
/subsystem=messaging-activemq/server=default/jms-queue=EventQueue:add(entries=["java:/queue/EventQueue"])
/subsystem=ejb3:write-attribute(name=default-missing-method-permissions-deny-access,value=false)
/socket-binding-group=standard-sockets/remote-destination-outbound-socket-binding=workflow-engine:add(host=app,port=7070)
/subsystem=undertow/configuration=handler/reverse-proxy=workflow-engine:add()
/subsystem=undertow/configuration=handler/reverse-proxy=workflow-engine/host=app:add(outbound-socket-binding=workflow-engine,scheme=http,path=/workflow,instance-id=workflow-engine)
/subsystem=undertow/server=default-server/host=default-host/location=\\/workflow:add(handler=workflow-engine)
/system-property=cms.kubernetes.url:add(value=http://127.0.0.1:8001)
/system-property=neptune.http.baseUrl:add(value=http://localhost:$((8080 + PORT_OFFSET)))
stop-embedded-server
CLI
  "$JBOSS_HOME/bin/jboss-cli.sh" --file="$RUN/configure.cli"
  touch "$JBOSS_HOME/.cms-configured"
fi

# --- stand-ins for the outside servers that are not rebuilt (stubs/), on this machine only
start_standin() {  # name, then the command
  local name=$1; shift
  if [ -f "$RUN/$name.pid" ] && kill -0 "$(cat "$RUN/$name.pid")" 2>/dev/null; then return; fi
  nohup "$@" > "$RUN/$name.out" 2>&1 &
  echo $! > "$RUN/$name.pid"
}
# the workflow engine (REST and SOAP on app:7070), its plug-ins and event handlers run by its plug-in
# host beside cms.war (deployed below)
start_standin workflow-engine java -Dworkflow.host=http://localhost:$((8080 + PORT_OFFSET))/workflow-engine-host \
    stubs/workflow-engine/WorkflowEngine.java 7070 stubs/workflow-engine/seed.json stubs/workflow-engine/plugins.properties
# the JReport server (RMI on 127.0.0.1:1129), serving the report folder tree of stubs/jreport
start_standin jreport java -cp "$ROOT/target/classes" jet.server.api.rmi.FolderReportServer stubs/jreport/reports 1129
m2_jar() {  # groupId artifactId version: the jar from the local Maven repository, fetched when absent
  local jar="$HOME/.m2/repository/${1//.//}/$2/$3/$2-$3.jar"
  [ -f "$jar" ] || mvn -q -B dependency:get -Dartifact="$1:$2:$3" -Dtransitive=false >&2
  echo "$jar"
}
# Elasticsearch 6.8 (transport on 127.0.0.1:9300, cluster "elasticsearch"): its own node code, from
# the jars that the WAR ships, with the log4j core that the node logs through (the packaged server
# refuses to run as root)
start_standin elasticsearch java -Xmx512m -Dio.netty.noUnsafe=true \
    -cp "$ROOT/target/cms/WEB-INF/lib/*:$(m2_jar org.apache.logging.log4j log4j-core 2.17.1)" \
    stubs/elasticsearch/ElasticsearchNode.java 9300 "$RUN/elasticsearch"
# mail: GreenMail's SMTP server on 127.0.0.1:2525 (setting group com.ericsson.cms.email), its
# mailbox API on 2580; LDAP: UnboundID's in-memory directory on 127.0.0.1:10389 (conf/neptune.properties)
start_standin greenmail java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=2525 -Dgreenmail.auth.disabled \
    -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=2580 -jar "$(m2_jar com.icegreen greenmail-standalone 2.1.3)"
start_standin ldap java -cp "$(m2_jar com.unboundid unboundid-ldapsdk 7.0.3)" stubs/ldap/LdapServer.java 10389 stubs/ldap/cms.ldif
# the Kubernetes API server that the geo-redundancy setting listener commands (HTTP on 127.0.0.1:8001)
start_standin kubernetes java stubs/kubernetes/KubernetesApi.java 8001
# the API clients' TLS stores, at the paths that AbstractClient reads, made once for this
# machine: a key for the host app, the client's key and the certificate it trusts; their password
# goes to WildFly as javax.net.ssl.keyStorePassword (SSLUtil)
STORES=/var/lib/nobody
if [ ! -f "$STORES/cms_truststore.jks" ]; then
  mkdir -p "$STORES" && ( umask 077; head -c 24 /dev/urandom | base64 | tr -d '/+=' > "$STORES/store.password" )
  keytool -genkeypair -keystore "$STORES/client_auth_keystore.jks" -storetype JKS -alias app -keyalg RSA \
      -dname CN=app -ext SAN=dns:app,dns:localhost,ip:127.0.0.1 -validity 3650 \
      -storepass:file "$STORES/store.password" -keypass:file "$STORES/store.password"
  keytool -exportcert -keystore "$STORES/client_auth_keystore.jks" -alias app -storepass:file "$STORES/store.password" \
      | keytool -importcert -noprompt -keystore "$STORES/cms_truststore.jks" -storetype JKS -alias app \
      -storepass:file "$STORES/store.password"
fi
( umask 077; echo "javax.net.ssl.keyStorePassword=$(head -n 1 "$STORES/store.password")" > "$RUN/stores.properties" )
# the content server (HTTP on 127.0.0.1:8090, content.server.url of conf/contentserver), its files
# in the folder of content.server.root; Consul (HTTPS on app:8443, the address ContentServerClient
# fixes; WildFly's own HTTPS port moves to 8444 below), whose catalog lists the content server node
start_standin content-server java stubs/content-server/ContentServer.java 8090 "$ROOT/product/content"
start_standin consul java stubs/consul/Consul.java 8443 "$STORES/client_auth_keystore.jks" "$STORES/store.password" ct1=127.0.0.1

# --- deploy and start
DEPLOYMENTS="$JBOSS_HOME/standalone/deployments"
rm -f "$DEPLOYMENTS"/workflow-engine-host.war* "$DEPLOYMENTS"/cms.war*
# The custom normalization rules (com.sysavio.cms.rules.custom.normalization) read their data files under the fixed folder
# /opt/sysavio/cms/conf/: it is the program's product/conf.
mkdir -p /opt/sysavio && ln -sfn "$ROOT/product" /opt/sysavio/cms
cp "$WAR" "$DEPLOYMENTS/cms.war"
if [ -f "$RUN/wildfly.pid" ] && kill -0 "$(cat "$RUN/wildfly.pid")" 2>/dev/null; then
  echo "start: WildFly is already running; redeploying"
else
  # The host names that the code fixes (app, dbserver) resolve to this machine through the JVM's
  # hosts file setting (with this machine's own name added).
  { cat "$ROOT/product/conf/hosts"; echo "127.0.0.1 $(hostname)"; } > "$RUN/hosts"
  JAVA_OPTS="${JAVA_OPTS:--Xms256m -Xmx2g} -Djdk.net.hosts.file=$RUN/hosts" \
  LAUNCH_JBOSS_IN_BACKGROUND=1 nohup "$JBOSS_HOME/bin/standalone.sh" -c standalone-full.xml \
      -b 127.0.0.1 -bmanagement 127.0.0.1 -Djboss.socket.binding.port-offset="$PORT_OFFSET" -Djboss.https.port=8444 \
      --properties="$RUN/services.properties" --properties="$RUN/stores.properties" \
      > "$RUN/wildfly.out" 2>&1 &
  echo $! > "$RUN/wildfly.pid"
fi
for _ in $(seq 1 300); do
  if [ -f "$DEPLOYMENTS/cms.war.deployed" ]; then
    echo "start: cms.war deployed"
    # the workflow engine's plug-in host (stubs/workflow-engine/host), with the classes of cms.war
    HOST="$RUN/workflow-engine-host"
    rm -rf "$HOST" && mkdir -p "$HOST/WEB-INF/classes"
    javac --release 17 -nowarn -d "$HOST/WEB-INF/classes" -cp "$ROOT/target/cms/WEB-INF/classes:$ROOT/target/cms/WEB-INF/lib/*:$(ls "$JBOSS_HOME"/modules/system/layers/base/javax/servlet/api/main/*.jar)" \
        stubs/workflow-engine/host/EngineHost.java
    cp stubs/workflow-engine/host/jboss-deployment-structure.xml "$HOST/WEB-INF/"
    (cd "$HOST" && jar cf "$RUN/workflow-engine-host.war" .) && mv "$RUN/workflow-engine-host.war" "$DEPLOYMENTS/"
    for _ in $(seq 1 60); do [ -f "$DEPLOYMENTS/workflow-engine-host.war.deployed" ] && break; sleep 1; done
    [ -f "$DEPLOYMENTS/workflow-engine-host.war.deployed" ] || { echo "start: workflow-engine-host.war failed to deploy" >&2; exit 1; }
    echo "Console: http://localhost:$((8080 + PORT_OFFSET))/cms/"
    exit 0
  fi
  if [ -f "$DEPLOYMENTS/cms.war.failed" ]; then
    echo "start: cms.war failed to deploy:" >&2
    cat "$DEPLOYMENTS/cms.war.failed" >&2
    exit 1
  fi
  kill -0 "$(cat "$RUN/wildfly.pid")" 2>/dev/null || { echo "start: WildFly stopped; see $RUN/wildfly.out" >&2; exit 1; }
  sleep 1
done
echo "start: cms.war was not deployed within 300 s; see $JBOSS_HOME/standalone/log/server.log" >&2
exit 1

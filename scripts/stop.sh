#!/usr/bin/env bash
# Stops what scripts/start.sh started: WildFly, the outside servers beside it, and PostgreSQL if
# start.sh was the one to start it.
set -uo pipefail
cd "$(dirname "$0")/.."
RUN="$(pwd)/target/run"
if [ -f "$RUN/wildfly.pid" ]; then
  pid=$(cat "$RUN/wildfly.pid")
  if kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 1 60); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f "$RUN/wildfly.pid"
  echo "stop: WildFly stopped"
fi
for name in workflow-engine jreport elasticsearch greenmail ldap kubernetes content-server consul; do
  if [ -f "$RUN/$name.pid" ]; then
    kill "$(cat "$RUN/$name.pid")" 2>/dev/null && echo "stop: $name stand-in stopped"
    rm -f "$RUN/$name.pid"
  fi
done
if [ -f "$RUN/postgres.started" ]; then
  read -r version cluster < "$RUN/postgres.started"
  pg_ctlcluster "$version" "$cluster" stop && echo "stop: PostgreSQL stopped"
  rm -f "$RUN/postgres.started"
fi
exit 0

#!/bin/bash
# Stops what start.sh started: the Parse Server, and its PostgreSQL cluster.
here=$(cd "$(dirname "$0")" && pwd)
target=$(cd "$here/.." && pwd)/target
pidfile="$target/parse-server.pid"
if [ -f "$pidfile" ]; then
	pid=$(cat "$pidfile")
	if kill "$pid" 2>/dev/null; then
		for i in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
		kill -9 "$pid" 2>/dev/null
	fi
	rm -f "$pidfile"
fi
if [ -f "$target/pgdata/postmaster.pid" ]; then
	(cd / && runuser -u postgres -- "$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)/pg_ctl" -D "$(readlink -f "$target/pgdata")" -m fast stop)
fi
exit 0

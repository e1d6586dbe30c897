#!/bin/bash
# Stops what start.sh started: the Parse Server, and PostgreSQL if start.sh started it.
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
if [ -f "$target/postgres.started" ]; then
	pg_ctlcluster 15 main stop
	rm -f "$target/postgres.started"
fi
exit 0

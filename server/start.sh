#!/bin/bash
# Starts PostgreSQL (Debian's, a cluster in target/pgdata) and the store's Parse Server on 127.0.0.1:1337,
# then waits until the server answers. Run as root; `npm ci` in server/ first.
set -e
here=$(cd "$(dirname "$0")" && pwd)
target=$(cd "$here/.." && pwd)/target
mkdir -p "$target"

# role, password and database from config.json's databaseURI
read -r dbuser dbpass dbname dbport < <(cd "$here" && node -e 'const u = new URL(require("./config.json").databaseURI);
	console.log(decodeURIComponent(u.username), decodeURIComponent(u.password), u.pathname.slice(1), u.port)')

# a cluster of its own under target/, so that the database and the stored files go together
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
pg() { (cd / && runuser -u postgres -- "$@"); }
if [ ! -e "$target/pgdata" ] && ! pg test -x "$target"; then
	# postgres cannot reach this checkout: the cluster lives in its home, linked from target/
	ln -s "$(mktemp -d /var/lib/postgresql/dalrivo.XXXXXX)" "$target/pgdata"
fi
pgdata=$(readlink -f "$target/pgdata")
if [ ! -f "$pgdata/PG_VERSION" ]; then
	mkdir -p "$pgdata" && chown postgres: "$pgdata"
	pg "$pgbin/initdb" -D "$pgdata" -U postgres -A trust > /dev/null
fi
if ! pg "$pgbin/pg_ctl" -D "$pgdata" status > /dev/null; then
	pg "$pgbin/pg_ctl" -D "$pgdata" -l "$pgdata/postgres.log" -w start \
		-o "-p $dbport -k $pgdata -c listen_addresses=127.0.0.1"
fi
pg psql -h 127.0.0.1 -p "$dbport" -U postgres -q -v ON_ERROR_STOP=1 -v u="$dbuser" -v p="$dbpass" -v d="$dbname" <<'SQL'
SELECT format(CASE WHEN EXISTS (SELECT FROM pg_roles WHERE rolname = :'u') THEN 'ALTER' ELSE 'CREATE' END
	|| ' ROLE %I LOGIN PASSWORD %L', :'u', :'p') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'d', :'u') WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = :'d') \gexec
SQL

pidfile="$target/parse-server.pid"
log="$target/parse-server.log"
if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
	echo "Parse Server already running (pid $(cat "$pidfile"))"
else
	(cd "$here" && exec nohup node index.js > "$log" 2>&1 < /dev/null) &
	echo $! > "$pidfile"
fi
for i in $(seq 90); do
	if curl -fsS http://127.0.0.1:1337/parse/health 2>/dev/null | grep -q '"ok"'; then
		echo "Parse Server up on http://127.0.0.1:1337/parse (pid $(cat "$pidfile"))"
		exit 0
	fi
	kill -0 "$(cat "$pidfile")" 2>/dev/null || break
	sleep 1
done
echo "Parse Server did not answer; its log:" >&2
cat "$log" >&2
exit 1

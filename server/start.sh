#!/bin/bash
# Starts PostgreSQL (Debian's cluster 15/main) and the store's Parse Server on 127.0.0.1:1337,
# then waits until the server answers. Run as root; `npm ci` in server/ first.
set -e
here=$(cd "$(dirname "$0")" && pwd)
target=$(cd "$here/.." && pwd)/target
mkdir -p "$target"

# role, password and database from config.json's databaseURI
read -r dbuser dbpass dbname < <(cd "$here" && node -e 'const u = new URL(require("./config.json").databaseURI);
	console.log(decodeURIComponent(u.username), decodeURIComponent(u.password), u.pathname.slice(1))')

if ! pg_lsclusters -h | awk '$1 == "15" && $2 == "main"' | grep -q .; then
	pg_createcluster 15 main
fi
if ! pg_lsclusters -h | awk '$1 == "15" && $2 == "main" && $4 ~ /^online/' | grep -q .; then
	pg_ctlcluster 15 main start
	touch "$target/postgres.started"
fi
runuser -u postgres -- psql --cluster 15/main -q -v ON_ERROR_STOP=1 -v u="$dbuser" -v p="$dbpass" -v d="$dbname" <<'SQL'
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

#!/bin/bash
# Starts the device stand-ins (run as root): installs what they need where it is missing, puts the
# device program stand-ins at the paths the agent runs, makes /root/.ssh, and starts the device API
# stand-in (device_api.py) in the background unless it already answers.
set -e
here=$(cd "$(dirname "$0")" && pwd)
run="$here/run"
mkdir -p "$run"

missing=""
command -v python3 >/dev/null || missing="$missing python3"
command -v openssl >/dev/null || missing="$missing openssl"
command -v ssh-keygen >/dev/null || missing="$missing openssh-client"
command -v curl >/dev/null || missing="$missing curl"
if [ -n "$missing" ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi

for program in /opt/sac/bin/tindae_shutdown.sh /opt/isensor_config/set_probe_addr /opt/proc_manager/proc_opt \
        /opt/isensor_platfrom/tomcat_isensor/bin/shutdown.sh /opt/isensor_platfrom/tomcat_isensor/bin/startup.sh; do
    install -D -m 755 "$here/device_program.sh" "$program"
done
mkdir -p /opt/ixtavel/conf
[ -f /opt/ixtavel/conf/data_server.json ] || echo '{}' > /opt/ixtavel/conf/data_server.json
mkdir -p /root/.ssh && chmod 700 /root/.ssh

# the device table execCertFun updates, where a local MariaDB answers
if command -v mysql >/dev/null && mysql -u root -e 'SELECT 1' >/dev/null 2>&1; then
    mysql -u root < "$here/vnap_user.sql"
fi

if ! curl -s -o /dev/null http://127.0.0.1:8881/; then
    [ -f "$run/cert.pem" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=127.0.0.1 \
        -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
    config="$here/../ixtavel-update-agent/src/main/resources/appConfig.properties"
    user=$(sed -n 's/^app.isensor.http.user=//p' "$config")
    password=$(sed -n 's/^app.isensor.http.password=//p' "$config")
    setsid python3 "$here/device_api.py" "$user" "$password" "$run/cert.pem" "$run/key.pem" \
        </dev/null >>"$run/device_api.out" 2>&1 &
    for _ in $(seq 50); do
        curl -s -o /dev/null http://127.0.0.1:8881/ && break
        sleep 0.2
    done
fi
curl -s -o /dev/null http://127.0.0.1:8881/ || { echo "device API stand-in did not start: $run/device_api.out"; exit 1; }
echo "device stand-ins ready"

#!/bin/sh
# Stand-in for a device program under /opt (shutdown script, set_probe_addr, proc_opt, the watch
# program's tomcat scripts): it does nothing to the machine and records its call in
# /opt/ixtavel/stub-calls.log.
mkdir -p /opt/ixtavel
echo "$(date '+%F %T') $0 $*" >> /opt/ixtavel/stub-calls.log
echo "$0 $*: done"

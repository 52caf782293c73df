#!/bin/bash
# Launcher for trying the wizard against the stand-ins (CameraStandIn.java, PortalStandIn.java):
# run as root, with DISPLAY set, after `mvn -B package`. It makes two network namespaces joined by
# a veth pair with link-local addresses, starts the portal (169.254.0.2:8080, one seeded account)
# and three cameras in one, and runs the given command (default: the wizard's jar) in the other,
# so that no broadcast leaves this machine. On exit it stops the stand-ins and removes both.
#   new camera:          02:00:00:00:00:01 DCS-1130L, G=0, no password
#   configured camera:   02:00:00:00:00:02 DCS-930L,  G=1, password camera12
#   camera without internet: 02:00:00:00:00:03 DCS-5020L, W=0
#   seeded account:      owner@example.com / portal12
set -u
cd "$(dirname "$0")/.."
NS_CAM=stand-ins-$$
NS_PC=wizard-$$
PORTAL=http://169.254.0.2:8080

cleanup() {
	sleep 1
	ip netns pids "$NS_CAM" 2>/dev/null | xargs -r kill
	ip netns del "$NS_CAM" 2>/dev/null
	ip netns del "$NS_PC" 2>/dev/null
}
trap cleanup EXIT

ip netns add "$NS_CAM" && ip netns add "$NS_PC" || exit 1
ip link add vc$$ netns "$NS_CAM" type veth peer name vp$$ netns "$NS_PC" || exit 1
for ns in "$NS_CAM:vc$$:169.254.0.2" "$NS_PC:vp$$:169.254.0.1"; do
	IFS=: read -r name dev addr <<< "$ns"
	ip -n "$name" link set lo up
	ip -n "$name" addr add "$addr/16" dev "$dev"
	ip -n "$name" link set "$dev" up
	ip -n "$name" route add default dev "$dev"
done

ip netns exec "$NS_CAM" java stubs/PortalStandIn.java 169.254.0.2 8080 owner@example.com:portal12 &
ip netns exec "$NS_CAM" java -cp target/classes stubs/CameraStandIn.java \
	"02:00:00:00:00:01,DCS-1130L,0,,10000001.new,169.254.0.11,$PORTAL" \
	"02:00:00:00:00:02,DCS-930L,1,Y2FtZXJhMTI=,10000002.set,169.254.0.12,$PORTAL" \
	"02:00:00:00:00:03,DCS-5020L,0,,10000003.off,169.254.0.13,0" &
sleep 3

if [ $# -eq 0 ]; then
	set -- java -jar target/setup-wizard.jar
fi
ip netns exec "$NS_PC" env DISPLAY="${DISPLAY:-}" "$@"

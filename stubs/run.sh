#!/bin/sh
# Starts the chat service stand-in (XMPP on 5222, HTTP on 8080, as gotalkmobile.jad names them),
# then GoTalkMobile in MicroEmulator on $DISPLAY, with the camera and speaker stand-ins.
cd "$(dirname "$0")/.."
[ -f target/gotalkmobile-1.0.jar ] || mvn -q package -DskipTests || exit 1
java -cp target/gotalkmobile-1.0-stubs.jar stubs.ChatService stubs/data 5222 8080 > target/chat-service.log 2>&1 &
SERVICE=$!
trap 'kill $SERVICE' EXIT
export ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:stubs/speaker.conf
java "-Dvideo.snapshot.encodings=encoding=png&width=160&height=120 encoding=jpeg&width=160&height=120" \
  -cp target/gotalkmobile-1.0-stubs.jar:target/microemulator.jar org.microemu.app.Main \
  --appclasspath target/gotalkmobile-1.0.jar --propertiesjad gotalkmobile.jad gotalk.GoTalkMobile

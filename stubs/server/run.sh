#!/bin/sh
# Compiles stubs/server (the stand-in API server, see ApiServer.java) into target/server and starts
# it in the background on 127.0.0.1; prints its pid. Log: target/server/server.log.
#   stubs/server/run.sh [port=80] [uploadDir]
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/server
javac -encoding UTF-8 -d target/server stubs/server/*.java
nohup java -Dfile.encoding=UTF-8 -cp target/server stubserver.ApiServer "${1:-80}" ${2:+"$2"} > target/server/server.log 2>&1 &
echo $!

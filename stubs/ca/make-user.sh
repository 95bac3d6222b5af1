#!/usr/bin/env bash
# Stand-in for the project's certificate authority (who issues users' certificates is outside
# the program). Issues, for a user id such as alice@adbee, a certificate signed by the CA whose
# certificate ships as /data/cacert.pem (its key is cakey.pem beside this script) and an
# unencrypted PKCS#1 private key, into the data/ folder of a client's working directory.
# Usage: bash stubs/ca/make-user.sh <user-id> <client-dir> [days]
set -eu
id=$1; dir=$2; days=${3:-365}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$dir/data"
openssl genrsa -traditional -out "$dir/data/$id-key.pem" 2048 2>/dev/null
openssl req -new -key "$dir/data/$id-key.pem" -subj "/O=AdBee/CN=${id%%@*}/emailAddress=$id" |
  openssl x509 -req -days "$days" -set_serial "0x$(openssl rand -hex 8)" \
    -CA "$here/../../src/main/resources/data/cacert.pem" -CAkey "$here/cakey.pem" \
    -out "$dir/data/$id-cert.pem" 2>/dev/null
echo "$dir/data/$id-cert.pem $dir/data/$id-key.pem"

#!/bin/sh
# Stands in for the browser in the window tests: xdg-open hands it the URL or path to open,
# and it appends that to the file named by RECORD_URL_LOG.
echo "$1" >> "$RECORD_URL_LOG"

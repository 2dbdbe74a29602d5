<!DOCTYPE html>
<html><head><meta charset="utf-8"></head><body></body></html>

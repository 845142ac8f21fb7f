{
	"url": "${(url!"")?json_string}",
	"ajaxData": ${ajaxData!"null"},
	"returnJson": ${returnJson!"null"}
}

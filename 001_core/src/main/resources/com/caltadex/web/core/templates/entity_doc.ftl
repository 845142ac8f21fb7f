<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${title}</title></head>
<body>
<h1>${title}</h1>
<#list entityMetaList as entity>
<h2>${entity.description!entity.simpleClassName} (${entity.simpleClassName})</h2>
<table border="1">
<tr><th>属性</th><th>字段</th><th>类型</th><th>说明</th></tr>
<#list entity.columnList![] as column>
<tr><td>${column.pojoFieldName!}</td><td>${column.columnName!}</td><td>${column.dataType!}</td><td>${column.description!}</td></tr>
</#list>
</table>
</#list>
</body>
</html>

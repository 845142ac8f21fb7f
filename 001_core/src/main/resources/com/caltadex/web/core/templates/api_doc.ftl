<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${title}</title></head>
<body>
<h1>${title}</h1>
<#list moduleList as module>
<h2>${module.description!module.name} (${module.name})</h2>
<#list module.subModuleBeanList![] as sub>
<h3>${sub.description!sub.name} (${module.name}.${sub.name})</h3>
<#list sub.functionList![] as bean>
<h4>${bean.comment!bean.name} (${bean.name})</h4>
<table border="1">
<tr><th>URL</th><th>说明</th><th>参数</th></tr>
<#list bean.entryList![] as action>
<tr><td>${action.url}</td><td>${action.comment!action.name}</td><td><#list action.parameterList![] as p>${p.type.simpleName} ${p.name}<#sep>, </#list></td></tr>
</#list>
</table>
</#list>
</#list>
</#list>
</body>
</html>

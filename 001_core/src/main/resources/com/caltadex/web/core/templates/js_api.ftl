/* ${title} */
var urlApi = {
<#list moduleList as module><#list module.subModuleBeanList![] as sub><#list sub.functionList![] as bean><#list bean.entryList![] as action>
	"${module.name}.${sub.name}.${bean.name}.${action.name}" : "${action.url}",
</#list></#list></#list></#list>
};

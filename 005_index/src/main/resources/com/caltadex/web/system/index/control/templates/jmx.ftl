<?xml version="1.0" encoding="UTF-8"?>
<jmeterTestPlan version="1.2" properties="5.0">
  <hashTree>
    <TestPlan guiclass="TestPlanGui" testclass="TestPlan" testname="${appName!?xml} ${moduleName?xml}">
      <elementProp name="TestPlan.user_defined_variables" elementType="Arguments">
        <collectionProp name="Arguments.arguments"/>
      </elementProp>
    </TestPlan>
    <hashTree>
      <ThreadGroup guiclass="ThreadGroupGui" testclass="ThreadGroup" testname="${moduleName?xml}">
        <stringProp name="ThreadGroup.num_threads">1</stringProp>
        <stringProp name="ThreadGroup.ramp_time">1</stringProp>
        <elementProp name="ThreadGroup.main_controller" elementType="LoopController">
          <stringProp name="LoopController.loops">1</stringProp>
        </elementProp>
      </ThreadGroup>
      <hashTree>
<#list info as bean>
<#list bean.function![] as f>
        <HTTPSamplerProxy guiclass="HttpTestSampleGui" testclass="HTTPSamplerProxy" testname="${f.HTTPName?xml}">
          <stringProp name="HTTPSampler.path">/${f.url?xml}</stringProp>
          <stringProp name="HTTPSampler.method">POST</stringProp>
          <elementProp name="HTTPsampler.Arguments" elementType="Arguments">
            <collectionProp name="Arguments.arguments">
<#list f.param as p>
              <elementProp name="${p.parameterName?xml}" elementType="HTTPArgument">
                <stringProp name="Argument.name">${p.parameterName?xml}</stringProp>
                <stringProp name="Argument.value">${p.parameterValue?xml}</stringProp>
              </elementProp>
</#list>
            </collectionProp>
          </elementProp>
        </HTTPSamplerProxy>
        <hashTree/>
</#list>
</#list>
      </hashTree>
    </hashTree>
  </hashTree>
</jmeterTestPlan>

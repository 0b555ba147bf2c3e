<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="org.menu.code_table"/></h1>
<form method="get" action="${ctx}/org/services" target="_blank">
    <button type="submit" name="print_codes"><spring:message code="org.pages.services.print_codes"/></button>
</form>
<%@ include file="/WEB-INF/views/footer.jspf" %>

<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="org.pages.level.edit"/> <c:out value="${pl.title}"/></h1>
<%@ include file="form.jspf" %>
<form method="post" action="${ctx}/org/level/delete/${pl.id}">
    <button type="submit"><spring:message code="button.delete"/></button>
</form>
<%@ include file="/WEB-INF/views/footer.jspf" %>

<%@ include file="/WEB-INF/views/header.jspf" %>
<script src="${ctx}/resources/org/org.js"></script>
<h1><spring:message code="org.menu.members"/></h1>
<form method="get" action="${ctx}/org/assignments" onsubmit="this.action += '/' + document.getElementById('assignmentsPosition').value">
    <spring:message code="org.pages.assignments.position"/>
    <input data-json="${ctx}/org/assignments/positions.json" data-target="assignmentsPosition" value="${fn:escapeXml(posName)}" size="40"/>
    <input type="hidden" id="assignmentsPosition" value="${posId}"/>
    <button type="submit"><spring:message code="org.pages.graph.view"/></button>
</form>
<spring:hasBindErrors name="form">
    <c:forEach items="${errors.globalErrors}" var="e"><p style="color: red"><spring:message message="${e}"/></p></c:forEach>
</spring:hasBindErrors>
<c:if test="${not empty posId}">
    <h2><c:out value="${posName}"/></h2>
    <h3><spring:message code="org.pages.graph.members"/></h3>
    <ul>
        <c:forEach items="${users}" var="u"><li><c:out value="${u.nameLF}"/> (<c:out value="${u.login}"/>)</li></c:forEach>
    </ul>
    <c:if test="${lineManagers != null}">
        <h3><spring:message code="org.pages.assignments.line_managers"/></h3>
        <ul>
            <c:forEach items="${lineManagers}" var="u"><li><c:out value="${u.nameLF}"/> (<c:out value="${u.login}"/>)</li></c:forEach>
        </ul>
    </c:if>
</c:if>
<%@ include file="/WEB-INF/views/footer.jspf" %>

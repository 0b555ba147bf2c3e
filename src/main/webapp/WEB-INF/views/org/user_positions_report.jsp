<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="org.menu.user_positions_report"/></h1>
<p><a href="${ctx}/org/user_positions_report?excel"><spring:message code="org.pages.user_positions_report.excel"/></a></p>
<table border="1">
    <tr>
        <th><spring:message code="org.pages.user_positions_report.user"/></th>
        <th><spring:message code="org.pages.user_positions_report.login"/></th>
        <th><spring:message code="org.pages.user_positions_report.primary_position"/></th>
        <th><spring:message code="org.pages.user_positions_report.positions"/></th>
    </tr>
    <c:forEach items="${users}" var="u">
        <tr>
            <td><c:out value="${u.user}"/></td>
            <td><c:out value="${u.login}"/></td>
            <td>
                <c:if test="${u.defaultPosition != null}"><c:out value="${u.defaultPosition.positionLevel.title}: ${u.defaultPosition.title}"/></c:if>
                <c:if test="${not empty u.defaultDeputy}"> / <c:out value="${u.defaultDeputy}"/></c:if>
            </td>
            <td>
                <c:forEach items="${u.positions}" var="p"><c:out value="${p.positionLevel.title}: ${p.title}"/><br/></c:forEach>
            </td>
        </tr>
    </c:forEach>
</table>
<%@ include file="/WEB-INF/views/footer.jspf" %>

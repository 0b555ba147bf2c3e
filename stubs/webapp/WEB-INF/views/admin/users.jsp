<%-- Stand-in for the BPS platform: the users' list. --%>
<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="admin.users"/></h1>
<p><a href="${ctx}/admin/users/add"><spring:message code="button.add"/></a></p>
<table border="1">
    <tr>
        <th><spring:message code="admin.user.login"/></th>
        <th><spring:message code="admin.user.lastName"/></th>
        <th><spring:message code="admin.user.firstName"/></th>
        <th><spring:message code="admin.user.state"/></th>
        <th></th>
    </tr>
    <c:forEach items="${users}" var="u">
        <tr>
            <td><a href="${ctx}/admin/users/${u.id}"><c:out value="${u.login}"/></a></td>
            <td><c:out value="${u.lastName}"/></td>
            <td><c:out value="${u.firstName}"/></td>
            <td><spring:message code="${u.disabled ? 'admin.user.disabled' : 'admin.user.active'}"/></td>
            <td>
                <form method="post" action="${ctx}/admin/users/${u.id}/disable" style="display: inline">
                    <button type="submit"><spring:message code="button.disable"/></button>
                </form>
                <form method="post" action="${ctx}/admin/users/${u.id}/delete" style="display: inline">
                    <button type="submit"><spring:message code="button.delete"/></button>
                </form>
            </td>
        </tr>
    </c:forEach>
</table>
<%@ include file="/WEB-INF/views/footer.jspf" %>

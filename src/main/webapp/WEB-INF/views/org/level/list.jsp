<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="org.menu.level"/></h1>
<p><a href="${ctx}/org/level/add"><spring:message code="button.add"/></a></p>
<table border="1">
    <tr>
        <th><a href="?order=level&asc=${!table.asc}"><spring:message code="org.pages.level.level"/></a></th>
        <th><spring:message code="org.pages.level.title"/></th>
        <th></th>
    </tr>
    <c:forEach items="${table.items}" var="pl">
        <tr>
            <td><a href="${ctx}/org/level/view/${pl.id}">${pl.level}</a></td>
            <td><c:out value="${pl.title}"/></td>
            <td>
                <form method="post" action="${ctx}/org/level/delete/${pl.id}">
                    <button type="submit"><spring:message code="button.delete"/></button>
                </form>
            </td>
        </tr>
    </c:forEach>
</table>
<%@ include file="/WEB-INF/views/org/paging.jspf" %>
<%@ include file="/WEB-INF/views/footer.jspf" %>

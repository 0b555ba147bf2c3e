<%-- Stand-in for the BPS platform: deputy periods: list, add and edit. --%>
<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="admin.deputies"/></h1>
<table border="1">
    <tr>
        <th><spring:message code="admin.deputy.user"/></th>
        <th><spring:message code="admin.deputy.from"/></th>
        <th><spring:message code="admin.deputy.to"/></th>
    </tr>
    <c:forEach items="${periods}" var="p">
        <tr>
            <td><a href="${ctx}/admin/deputies/${p.id}"><c:out value="${p.user.nameLF}"/></a></td>
            <td>${p.from}</td>
            <td>${p.to}</td>
        </tr>
    </c:forEach>
</table>
<h2><spring:message code="${empty period.id ? 'button.add' : 'button.edit'}"/></h2>
<form method="post" action="${ctx}/admin/deputies${empty period.id ? '' : '/' += period.id}">
    <spring:message code="admin.deputy.user"/>
    <select name="user" required>
        <c:forEach items="${users}" var="u">
            <option value="${u.id}" ${u.id == period.user.id ? 'selected' : ''}><c:out value="${u.nameLF}"/></option>
        </c:forEach>
    </select>
    <spring:message code="admin.deputy.from"/> <input type="date" name="from" value="${period.from}" required/>
    <spring:message code="admin.deputy.to"/> <input type="date" name="to" value="${period.to}" required/>
    <button type="submit"><spring:message code="button.save"/></button>
</form>
<%@ include file="/WEB-INF/views/footer.jspf" %>
